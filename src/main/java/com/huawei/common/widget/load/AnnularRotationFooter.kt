/*
 * Provides a SmartRefreshLayout load-more footer: an inflated layout holding a spinning image and
 * a status text. The init block builds an endlessly repeating rotation on the image and starts it
 * at once. onStartAnimator and onFinish start and end that animator, with mIsStarted keeping them
 * from repeating a call. The animator is cancelled when the view leaves the window. setNoMoreData
 * switches between a "no more" message with the image hidden and a "loading" message with the
 * image shown, and isDarkMode forces white text.
 */
package com.huawei.common.widget.load

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.huawei.common.base.R
import com.huawei.common.utils.dp
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.internal.InternalAbstract

class AnnularRotationFooter @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : InternalAbstract(context, attrs, defStyleAttr), RefreshFooter {

    /*
    *是否为夜间模式，设置noMoreData时若为暗黑模式需单独设置文字颜色。
     */
    var isDarkMode = false
    /**
     * Only onStartAnimator sets this and only onFinish clears it. The start in init leaves it
     * false, so the first onStartAnimator still calls start() again.
     */
    private var mIsStarted = false
    private val mContentView: View
    private var mAnimator: ObjectAnimator? = null

    init {
        // The footer is never shorter than 60 dp, even if the layout's content is smaller.
        minimumHeight = 60.dp
        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        // Inflated without a parent, so the layout root's own params are dropped; params is set
        // explicitly instead.
        mContentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_refresh_footer, null, false)
        mContentView.layoutParams = params
        addView(mContentView)
        mAnimator = ObjectAnimator.ofFloat(
                mContentView.findViewById<ImageView>(R.id.image)
                , "rotation", 0f, 360f
        )
                .apply {
                    // Each turn from 0 to 360 degrees takes 1500 ms and repeats forever, so only
                    // cancel() or end() stops it.
                    duration = 1500
                    repeatCount = ValueAnimator.INFINITE
                }
        // A linear interpolator keeps the speed constant, so one turn joins the next without
        // easing at the seam.
        mAnimator!!.interpolator = LinearInterpolator()
        mAnimator!!.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite animation once the footer is detached from the window.
        mAnimator?.cancel()
    }

    override fun onStartAnimator(layout: RefreshLayout, height: Int, maxDragHeight: Int) {
        if (mIsStarted) {
            return
        }
        mAnimator!!.start()
        mIsStarted = true
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        mAnimator?.apply {
            if (mIsStarted) {
                mIsStarted = false
                // end() moves the rotation to its final 360 degrees, which looks the same as 0.
                end()
            }
        }
        // A result of 0 asks the refresh layout for no extra delay before it closes the footer.
        return 0
    }


    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        // The text only ever turns white here and is never reset, so turning isDarkMode off later
        // keeps the white text.
        if (isDarkMode) {
            mContentView.findViewById<TextView>(R.id.text).setTextColor(Color.WHITE)
        }
        if (noMoreData) {
            mContentView.findViewById<ImageView>(R.id.image).visibility = View.GONE
            mContentView.findViewById<TextView>(R.id.text).setText(R.string.footer_no_more)
        } else {
            mContentView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            mContentView.findViewById<TextView>(R.id.text).setText(R.string.footer_loading)
        }
        // Returning true tells the refresh layout that this footer shows the no-more-data state
        // itself.
        return true
    }

    /**
     * The text set here lasts only until the next setNoMoreData call overwrites it.
     */
    fun customerLoadingText(resId: Int) {
        mContentView.findViewById<TextView>(R.id.text).setText(resId)
    }
}
