/*
 * Base activity for MVP screens that fixes the setup order in onCreate: orientation, layout,
 * views, listeners, then presenter creation with the intent's extras. onDestroy releases the views
 * before the presenter.
 */
package com.huawei.common.base.mvp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.huawei.common.base.EdxBaseActivity;

public abstract class BaseMvpActivity<T extends BasePresenter> extends EdxBaseActivity implements IBaseView {
    public Context mContext;
    protected T mPresenter;

    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mContext = this;
        // Orientation is requested before the layout is set; it is portrait unless a subclass
        // overrides getMyRequestedOrientation.
        setRequestedOrientation(getMyRequestedOrientation());
        setContentView(getRootView());
        initViews();
        initListeners();
        // Runs last so the presenter's initData can already use the views and listeners set up
        // above.
        initData();
    }

    public String getI18nById(int i) {
        return getResources().getString(i);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        releaseViews();
        // initPresenter may return null for screens without a presenter, so release is skipped
        // then.
        if (mPresenter != null) {
            mPresenter.release();
        }
    }

    private void initData() {
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.initData(getIntent().getExtras());
        }
    }

    public abstract T initPresenter();

    public abstract int getRootView();

    public abstract void initListeners();

    public abstract void initViews();

    public abstract void releaseViews();

    public int getMyRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
