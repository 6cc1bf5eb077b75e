/*
 * Makes a view apply only the bottom system inset, such as the soft keyboard height, so its
 * content is pushed up.
 */
package com.huawei.common.utils

import android.view.ViewGroup

import androidx.core.view.ViewCompat

/**
 * 修复一些activity 软键盘不能自动顶起的问题
 */
object FixFullScreenAdjustResize {
    fun fix(view: ViewGroup) {
        view.fitsSystemWindows = true
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val defaultInsets = insets.replaceSystemWindowInsets(0, 0, 0, insets.systemWindowInsetBottom)
            ViewCompat.onApplyWindowInsets(v, defaultInsets)
            defaultInsets
        }
    }
}
