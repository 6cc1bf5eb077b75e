/*
 * Fragment extensions that act on the host activity or its window. Each does nothing while the
 * fragment has no activity, and isLandscape returns false in that case.
 */
@file:JvmName("FragmentExtKt")

package com.huawei.common.utils

import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.fragment.app.Fragment

val Fragment.isLandscape: Boolean
    get() {
        activity?.apply {
            val dm = DisplayMetrics().apply {
                windowManager.defaultDisplay.getMetrics(this)
            }
            // Landscape means the pixel width exceeds the height, so 2340x1080 gives true and a
            // square display gives false.
            return dm.widthPixels > dm.heightPixels
        }
        return false
    }

fun Fragment.setSystemNavigationGone() {
    activity?.apply {
        // Forwards to the Activity extension of the same name, and the other system bar functions
        // below follow this pattern.
        this.setSystemNavigationGone()
    }
}
fun Fragment.setSystemNavigationVisible() {
    activity?.apply {
        this.setSystemNavigationVisible()
    }
}

fun Fragment.setSystemStatusAboveWindowVisible() {
    activity?.apply {
        this.setSystemStatusAboveWindowVisible()
    }
}

fun Fragment.setSystemStatusAboveWindowGone() {
    activity?.apply {
        this.setSystemStatusAboveWindowGone()
    }
}

fun Fragment.setSystemStatusBarVisible() {
    activity?.apply {
        this.setSystemStatusBarVisible()
    }
}

fun Fragment.setSystemStatusBarGone() {
    activity?.apply {
        this.setSystemStatusBarGone()
    }
}

fun Fragment.keepScreenTurnOn() {
    activity?.apply {
        window?.apply {
            // Keeps the screen on while this window is visible, until clearScreenTurnOn removes
            // the flag.
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

fun Fragment.clearScreenTurnOn() {
    activity?.apply {
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
