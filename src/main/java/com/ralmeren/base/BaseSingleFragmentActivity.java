package com.ralmeren.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralmeren.baselibrary.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * A screen that shows one fragment under a title bar. The fragment and the title are asked for
 * after the subclass's onCreate has run (in onPostCreate), so a subclass can read its extras
 * first.
 */
public abstract class BaseSingleFragmentActivity extends BaseAppActivity {

    protected CommonTitleBar titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        titleView = findViewById(R.id.titleView);
        titleView.getLeftImageButton().setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        titleView.getCenterTextView().setText(getFragmentTittle());
        // A fragment restored with the activity is kept.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            Fragment fragment = getFirstFragment();
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment)
                        .commit();
            }
        }
    }

    @Nullable
    protected abstract Fragment getFirstFragment();

    @Nullable
    protected abstract String getFragmentTittle();
}
