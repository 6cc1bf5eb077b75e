/*
 * Presents a full-size overlay offering to skip or join the current key frame, which is identified
 * by a VideoTrick and an index. A host loads a frame with switchKeyFrame, then calls showRootView.
 * Either button hides the overlay, records the outcome in ignore or joined, and then notifies
 * mKeyFrameListener. Text sizes and button widths follow the screen orientation; they are set at
 * construction and again on each configuration change. The view starts hidden.
 */
package com.huawei.common.library.videoplayer.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.AttrRes

import androidx.constraintlayout.widget.ConstraintLayout

import com.huawei.common.base.R
import com.huawei.common.library.videoplayer.contract.IView
import com.huawei.common.library.videoplayer.listener.IkeyFrameListener
import com.huawei.common.library.videoplayer.model.VideoTrick

/**
 * 关键帧的View，选择是否加入关键帧/忽略
 * */
class KeyFrameView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IView {
    var mKeyFrameListener: IkeyFrameListener? = null
    var videoTrick: VideoTrick? = null
    /**
     * Nullable so that reset can mark that no frame is loaded. onJoinClick receives whatever value
     * is current, including null.
     */
    var index: Int? = null
    /**
     * ignore and joined record which button ended the current frame. switchKeyFrame and reset both
     * set them back to false.
     */
    var ignore = false
    var joined = false

    private fun setListeners() {
        // 忽略
        val ignoreFrame = findViewById<TextView>(R.id.tvw_key_frame_skip)
        // The view is hidden and its state updated before the listener runs, so a listener that
        // reads ignore already sees true.
        ignoreFrame.setOnClickListener {
            // 忽略
            onIgnoreFinish()
            mKeyFrameListener?.onSkipClick()
        }
        // 加入关键帧
        val addFrame = findViewById<TextView>(R.id.tvw_key_frame_join)
        addFrame.setOnClickListener {
            onJoinedFinish()
            mKeyFrameListener?.onJoinClick(videoTrick, index)
        }
        // 屏蔽对Player控制器的View
        val keyRoot = findViewById<ConstraintLayout?>(R.id.key_frame_root)
        // Returning true consumes every touch on the root, so taps on the overlay never reach the
        // player controls underneath.
        keyRoot?.setOnTouchListener { v, event -> true }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_key_frame_view, this)
        setListeners()
        initScreen(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        hideRootView()
    }

    override fun showRootView() {
        this.visibility = View.VISIBLE
    }

    override fun hideRootView() {
        this.visibility = View.GONE
    }

    private var isViewAdded = false

    override fun isAdd(): Boolean {
        return this.isViewAdded
    }

    override fun getView(): View {
        this.isViewAdded = true
        return this
    }

    override fun getViewLayoutParams(): RelativeLayout.LayoutParams? {
        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        return layoutParams
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // newConfig may be null. In that case the comparison is false and the portrait sizes are
        // applied.
        initScreen(newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * In landscape the tip uses 22sp and both buttons use 18sp, with minimum widths from dp_125
     * and dp_150. In portrait the tip uses 17sp and the buttons use 15sp, with dp_80 and dp_94.
     */
    private fun initScreen(isLandScape: Boolean) {
        if (isLandScape) { // 横屏，放大文字
            findViewById<TextView?>(R.id.tvw_key_frame_tip)?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 22f
            )
            findViewById<TextView>(R.id.tvw_key_frame_skip)?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 18f
            )
            findViewById<TextView>(R.id.tvw_key_frame_join)?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 18f
            )
            // 调宽按钮
            findViewById<TextView?>(R.id.tvw_key_frame_skip)?.minWidth =
                this.resources.getDimensionPixelOffset(R.dimen.dp_125)
            findViewById<TextView?>(R.id.tvw_key_frame_join)?.minWidth =
                this.resources.getDimensionPixelOffset(R.dimen.dp_150)
        } else { // 竖屏，缩小文字
            findViewById<TextView>(R.id.tvw_key_frame_tip)?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 17f
            )
            findViewById<TextView>(R.id.tvw_key_frame_skip)?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 15f
            )
            findViewById<TextView>(R.id.tvw_key_frame_join)?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 15f
            )
            // 调宽按钮
            findViewById<TextView?>(R.id.tvw_key_frame_skip)?.minWidth =
                this.resources.getDimensionPixelOffset(R.dimen.dp_80)
            findViewById<TextView?>(R.id.tvw_key_frame_join)?.minWidth =
                this.resources.getDimensionPixelOffset(R.dimen.dp_94)
        }
    }

    /**
     * Unlike switchKeyFrame, this also drops the VideoTrick and index, so a later join passes
     * nulls to onJoinClick. Visibility is left unchanged.
     */
    fun reset() {
        videoTrick = null
        index = null
        ignore = false
        joined = false
    }

    /**
     * Visibility is not changed here, so showRootView must be called separately to display the new
     * frame.
     */
    fun switchKeyFrame(videoTrick: VideoTrick?, index: Int) {
        this.videoTrick = videoTrick
        this.index = index
        this.ignore = false
        this.joined = false
    }

    private fun onJoinedFinish() {
        hideRootView()
        joined = true
    }

    private fun onIgnoreFinish() {
        hideRootView()
        ignore = true
    }

    /**
     * Runs the skip button's click listener in code, so it hides the view, sets ignore and calls
     * onSkipClick just as a user tap would.
     */
    fun mockSkip() {
        findViewById<TextView>(R.id.tvw_key_frame_skip).performClick();
    }
}
