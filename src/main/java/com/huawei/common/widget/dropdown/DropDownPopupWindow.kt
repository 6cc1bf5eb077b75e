/*
 * Shows a full-width popup that drops down from just below an anchor view, with content from the
 * subclass over a tappable mask. The constructor inflates the shell layout, asks getContentView
 * for the content and measures it without bounds. It also sizes the window to run from the
 * anchor's bottom edge to the bottom of the usable screen. show() slides the content down from
 * above and fades the mask in, and dismiss() reverses this over 200 ms before closing.
 */
package com.huawei.common.widget.dropdown

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.huawei.common.base.R
import com.huawei.common.utils.router.ScreenInfoUtils

/**
 *     desc   : 下拉弹出窗口
 */
abstract class DropDownPopupWindow(var mActivity: Activity, private val mAnchor: View) : PopupWindow() {
    /**
     * These are captured once at construction, so later moves of the anchor are not reflected
     * here.
     */
    val anchorX: Int
    val anchorY: Int


    /**
     * Usable height is the real display height, less the navigation bar height when one is
     * present.
     */
    fun getScreenHeight(): Int {
        val realHeight = ScreenInfoUtils.getRealHeight(mActivity)
        return if (ScreenInfoUtils.isNavigationBarExist(mActivity)) realHeight - ScreenInfoUtils.getNavigationBarHeight(mActivity) else realHeight
    }

    init {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_drop_down_popup_window, null, false)
        // The base constructor calls getContentView before subclass initializers run, so overrides
        // must not rely on their own initialized fields.
        contentView.findViewById<FrameLayout>(R.id.fl_content_container).addView(getContentView(contentView.findViewById(R.id.fl_content_container)))
        // Measuring without bounds gives measuredHeight before the first display, and show and
        // dismiss use it as the slide distance.
        contentView.findViewById<FrameLayout>(R.id.fl_content_container).measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT


        val location = IntArray(2)
        mAnchor.getLocationOnScreen(location)
        anchorX = location[0]
        anchorY = location[1]
        // Example: 2000 px usable height with the anchor's top at 300 px and a height of 100 px
        // gives a 1600 px window.
        height = getScreenHeight() - mAnchor.measuredHeight - location[1]

        // Tapping the mask area outside the content runs the animated dismiss.
        contentView.findViewById<View>(R.id.v_mask).setOnClickListener {
            dismiss()
        }
    }


    abstract fun getContentView(container: ViewGroup?): View?

    private fun initLayout(anchor: View) {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        height = getScreenHeight() - anchor.measuredHeight - location[1]
    }

    fun resetLayout(anchor: View) {
        initLayout(anchor)
    }


    /**
     * This is not open, so it always returns true and the mask fade always runs.
     */
    fun showBg(): Boolean {
        return true
    }

    open fun show() {
        // A call while the popup is showing starts the animated dismiss instead, so show acts as a
        // toggle.
        if (isShowing) {
            dismiss()
            return
        }

        val location = IntArray(2)
        mAnchor.getLocationOnScreen(location)

        contentView.findViewById<View>(R.id.v_mask).alpha = 0f
        // Content starts shifted up by its full measured height so the animation below slides it
        // into place.
        contentView.findViewById<FrameLayout>(R.id.fl_content_container).translationY = (-1 * contentView.findViewById<FrameLayout>(R.id.fl_content_container).measuredHeight).toFloat()
        // The window's top sits at the anchor's bottom edge, at the screen's left.
        showAtLocation(mAnchor, Gravity.TOP or Gravity.LEFT, 0, location[1] + mAnchor.measuredHeight)
        if (showBg()) {
            contentView.findViewById<View>(R.id.v_mask).animate().alpha(1f)
        }
        contentView.findViewById<FrameLayout>(R.id.fl_content_container).animate().translationY(0f)
    }

    override fun dismiss() {
        if (isShowing) {
            contentView.findViewById<FrameLayout>(R.id.fl_content_container).animate().translationY((-1 * contentView.findViewById<FrameLayout>(R.id.fl_content_container).measuredHeight).toFloat()).run {
                duration = 200
            }
            if (showBg()) {
                contentView.findViewById<View>(R.id.v_mask).animate().alpha(0f).run {
                    duration = 200
                }
            }

            // The real dismiss waits for the 200 ms animations, and isShowing stays true until
            // then.
            contentView.postDelayed({
                super.dismiss()
            }, 200)
        }
    }

    /**
     * 响应返回键
     */
    fun onBackPressed(): Boolean {
        // Returns true only when the press was consumed by closing the popup.
        if (isShowing) {
            dismiss()
            return true
        }
        return false
    }
}
