/*
 * An AppBarLayout that removes its window-insets listener, so it does not apply status-bar insets
 * itself.
 */
package com.ralmeren.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 *@describe 不适配系统顶部状态栏的 AppBarLayout
 *
 */


public class NoFitSystemWindowAppBarLayout extends AppBarLayout {
    /**
     * Unlike the attribute constructor, this context-only constructor leaves the default insets
     * handling in place.
     */
    public NoFitSystemWindowAppBarLayout(Context context) {
        super(context);
    }

    public NoFitSystemWindowAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        //不响应系统安全区域
        ViewCompat.setOnApplyWindowInsetsListener(this, null);
    }
}
