/*
 * Shows a right-side panel that slides in below an anchor view. The constructor inflates a frame
 * layout, takes the top offset from the anchor's screen position, and sizes the window to the
 * screen height left below it. Subclasses add their body through addContentView and supply the
 * abstract handlers. show slides the content frame in from its own width and can fade in a shadow;
 * dismiss plays both animations in reverse before the window really closes.
 */
package com.huawei.common.business.search.window

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

import com.huawei.common.base.R
import com.huawei.common.business.home.classfication.model.ClassificationData
import com.huawei.common.utils.router.ScreenInfoUtils

/**
 * Popup that slides its content in from the right edge, below the anchor view.
 */
abstract class SidePopupWindow(private val mActivity: Activity, private val mAnchorView: View) :
    PopupWindow() {

    private val offsetY: Int

    private var isWithShadow = false



    init {

        val parentView = LayoutInflater.from(mActivity)
            .inflate(R.layout.layout_side_popup_window, null, false)
        contentView = parentView

        val location = IntArray(2)
        mAnchorView.getLocationOnScreen(location)
        // Anchor's top on screen plus its measured height: an anchor at y=200 with height 96 gives
        // 296, so the popup begins just under it.
        offsetY = location[1] + mAnchorView.measuredHeight

        // Fills the rest of the screen: a usable height of 2000 minus 296 gives 1704.
        setHeight(getScreenHeight() - offsetY)
        width = ViewGroup.LayoutParams.MATCH_PARENT

        isFocusable = true
        isOutsideTouchable = true

        // Goes through the overridden dismiss, so the slide-out still plays.
        contentView.findViewById<View>(R.id.bafflerView)
            .setOnClickListener {
                dismiss()
            }
    }

    private fun getScreenHeight(): Int {
        // Real display height, less the navigation bar only when one is present.
        var screenHeight = ScreenInfoUtils.getRealHeight(mActivity)
        if (ScreenInfoUtils.isNavigationBarExist(mActivity)) {
            screenHeight -= ScreenInfoUtils.getNavigationBarHeight(mActivity)
        }
        return screenHeight
    }

    fun addContentView(layoutId: Int) {
        val view = LayoutInflater.from(mActivity).inflate(layoutId, null)
        // Each call appends another child to the same frame.
        contentView.findViewById<FrameLayout>(R.id.contentView).addView(view)
    }

    /**
     * Read by show and dismiss when they run, so it must be set before them to apply.
     */
    fun setWithShadow(isWithShadow: Boolean) {
        this.isWithShadow = isWithShadow
    }

    open fun show() {
        // Measured before showing at the window's full size, so the start offset is the frame's
        // width even on first display.
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(mAnchorView.rootView.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        val contentViewWidth =
            contentView.findViewById<FrameLayout>(R.id.contentView).measuredWidth
        // Starts the shadow invisible; it stays hidden when isWithShadow is false.
        contentView.findViewById<View>(R.id.shadowView).alpha = 0f
        showAtLocation(mAnchorView, Gravity.START.or(Gravity.TOP), 0, offsetY)

        contentView.findViewById<FrameLayout>(R.id.contentView).translationX =
            contentViewWidth.toFloat()

        if (isWithShadow) {
            contentView
                .findViewById<View>(R.id.shadowView)
                .animate()
                .alpha(1f)
        }
        contentView
            .findViewById<FrameLayout>(R.id.contentView)
            .animate()
            .translationX(0f)
    }

    override fun dismiss() {
        // Reuses the width measured in show, so the frame slides fully off screen.
        val contentViewWidth =
            contentView.findViewById<FrameLayout>(R.id.contentView).measuredWidth
        contentView.findViewById<FrameLayout>(R.id.contentView)
            .animate()
            .translationX(contentViewWidth.toFloat())
            .setDuration(DURATION.toLong())

        if (isWithShadow) {
            contentView.findViewById<View>(R.id.shadowView)
                .animate()
                .alpha(0f)
                .setDuration(DURATION.toLong())
        }

        // Dismiss only after the slide-out animation has finished
        contentView.postDelayed(
            Runnable {
                // Qualified super call, since a plain dismiss() here would re-enter this override
                // and loop.
                super@SidePopupWindow.dismiss()
            },
            DURATION.toLong()
        )
    }

    abstract fun dismissAll()

    abstract fun onSelected(item: ClassificationData.ClassificationItem)

    companion object {
        private const val TAG = "SidePopupWindow"
        // Milliseconds for the dismiss animations and the delayed close; the show animations keep
        // the default duration.
        private const val DURATION = 200
    }
}
