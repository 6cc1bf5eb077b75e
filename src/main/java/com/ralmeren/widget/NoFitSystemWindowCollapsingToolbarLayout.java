/*
 * A CollapsingToolbarLayout that ignores system window insets. Both shorter constructors chain to
 * the three-argument one, and that constructor clears the insets listener, so every construction
 * path behaves the same.
 */
package com.ralmeren.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 *@describe 不适配系统顶部状态栏的 CollapsingToolbarLayout
 *
 */

public class NoFitSystemWindowCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public NoFitSystemWindowCollapsingToolbarLayout(Context context) {
        // Null attributes mean the view is built with no XML attributes.
        this(context, null);
    }

    public NoFitSystemWindowCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no default style attribute is looked up.
        this(context, attrs, 0);
    }

    public NoFitSystemWindowCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //不响应系统安全区域
        ViewCompat.setOnApplyWindowInsetsListener(this, null);
    }
}
