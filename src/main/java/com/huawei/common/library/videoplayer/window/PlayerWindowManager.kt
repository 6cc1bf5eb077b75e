/*
 * Builds the floating video window. openSmallWindow makes an in-app window on an activity.
 * createWindowParams is also used by PlayerWindowService with the system-level type, and it sizes
 * the window to two fifths of the screen width at the bottom right.
 */
package com.huawei.common.library.videoplayer.window

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.WindowManager.LayoutParams

import com.huawei.common.utils.ScreenUtil

object PlayerWindowManager {
    /**
     * 展示悬浮窗口
     */
    fun openSmallWindow(activity: Activity): PlayerWindowView {
        val floatingView = PlayerWindowView(activity)
        floatingView.setWindowManager(activity.getWindowManager())
        // Passing false gives TYPE_APPLICATION, so the window belongs to this activity's window
        // manager rather than being an overlay.
        floatingView.setLayoutParams(createWindowParams(activity, false))
        floatingView.show()
        return floatingView
    }

    fun createWindowParams(context: Context, isSystemLevel: Boolean): LayoutParams {
        val w = ScreenUtil.getScreenWidth(context)
        val params = LayoutParams()
        params.type = getWindowFlag(isSystemLevel)
        params.format = PixelFormat.TRANSPARENT
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCH_MODAL
        params.gravity = Gravity.BOTTOM or Gravity.LEFT
        params.width = w * 2 / 5
        params.height = LayoutParams.WRAP_CONTENT
        // LEFT gravity makes x count from the left edge, so this puts the window's right edge on
        // the screen's right edge; on a 1080 px screen the width is 432 and x is 648.
        params.x = w - params.width
        return params
    }

    @Suppress("DEPRECATION")
    private fun getWindowFlag(isSystemLevel: Boolean): Int {
        return if (isSystemLevel) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                LayoutParams.TYPE_SYSTEM_ALERT
            }
        } else {
            LayoutParams.TYPE_APPLICATION
        }
    }
}
