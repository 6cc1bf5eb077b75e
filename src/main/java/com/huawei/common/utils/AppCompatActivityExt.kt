/*
 * Activity extension helpers for fragment replacement and lookup, orientation checks, and the
 * navigation-bar, status-bar and draw-under-status-bar flags. The visibility helpers read the
 * decor view's current flags and set or clear only their own bits. setFullscreenWithStatusBar is
 * the exception: it overwrites them.
 */
package com.huawei.common.utils

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.huawei.common.utils.statusbar.StatusBarCompat

/**
 * 直接往activity中用fragment装载
 */
fun AppCompatActivity.replaceFragmentInActivity(fragment: Fragment, frameId: Int, tag: String? = null) {
    supportFragmentManager.transact {
        replace(frameId, fragment, tag)
    }
}

/**
 * FragmentManager的拓展函数，方便对Fragment的操作
 */
private inline fun FragmentManager.transact(action: FragmentTransaction.() -> Unit) {
    beginTransaction().apply {
        // commitAllowingStateLoss does not throw after the activity saved its state, but such a
        // change can be lost if the activity is later restored.
        action()
    }.commitAllowingStateLoss()
}

fun Activity.isLandscape():Boolean {
    //方向
    val dm = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(dm)
    // Compares the current display size, not the configuration orientation.
    return dm.widthPixels > dm.heightPixels
}

fun Activity.setSystemNavigationGone() {
    // IMMERSIVE_STICKY lets a swipe from the edge show the bars briefly without clearing these
    // flags.
    window.decorView.systemUiVisibility =
            (window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // bit to hide Navigation
                    or View.SYSTEM_UI_FLAG_IMMERSIVE // must be combined with above bit
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
}

fun Activity.setSystemNavigationVisible() {
    // Clears exactly the four bits setSystemNavigationGone sets and keeps the rest.
    window.decorView.systemUiVisibility =
            (window.decorView.systemUiVisibility and
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
                    and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
                    and View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv()
                    and View.SYSTEM_UI_FLAG_IMMERSIVE.inv())
}

fun Activity.setSystemNavigationGoneInFullScreen() {
    //方向
    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // Uses the configuration orientation, so the result can differ from isLandscape.
        setSystemNavigationGone()
    }
}

fun Activity.setSystemStatusAboveWindowVisible() {
    if (window != null) {
        window.decorView?.let {
            // LAYOUT_FULLSCREEN lets content draw under the status bar while the bar stays
            // visible.
            it.systemUiVisibility = it.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
}

fun Activity.setSystemStatusAboveWindowGone() {
    if (window != null) {
        window.decorView?.let {
            it.systemUiVisibility = it.systemUiVisibility and
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv()
        }
    }
}

fun Activity.setSystemStatusBarVisible() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

fun Activity.setSystemStatusBarGone() {
    // FLAG_FULLSCREEN hides the status bar; setSystemStatusBarVisible clears it again.
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

fun Activity.setTransparentStatusBar() {
    setSystemStatusAboveWindowVisible()
    // Drawing under the bar plus a transparent color lets the content show through it.
    this.window.also { it.statusBarColor = Color.TRANSPARENT }
}

fun Activity.setLightStatusBar(light: Boolean) {
    StatusBarCompat.setLightStatusBar(window, light)
}

fun AppCompatActivity.hideDialogFragment(tag: String?) {
    val dialogFragment = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
    // Does nothing when no fragment has the tag or it is not a DialogFragment.
    dialogFragment?.dismiss()
}

fun Activity.setFullscreenWithStatusBar() {
    // Assignment replaces every flag, so the navigation-hiding flags set by the helpers above are
    // cleared.
    @Suppress("DEPRECATION")
    this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}


inline fun <reified T : Fragment> FragmentActivity.findFragmentByTag(tag: String?): T? {
    // The reified cast yields null when the fragment is missing or of another type.
    @Suppress("UNCHECKED_CAST")
    return supportFragmentManager.findFragmentByTag(tag) as? T
}
