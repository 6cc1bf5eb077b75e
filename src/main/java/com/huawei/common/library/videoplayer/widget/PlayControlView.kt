/*
 * Provides an overlay with play/pause, previous and next buttons and a time label, added to a host
 * through the IView methods. Clicks go to an IControlViewListener. It starts hidden, with both
 * previous and next hidden as if the clip were the only one. An optional "init mark" state gives a
 * translucent background. The first play/pause click or setPlayerState call while that mark is
 * enabled removes the play/pause button, the background and the time label.
 */
package com.huawei.common.library.videoplayer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.huawei.common.base.R
import com.huawei.common.library.videoplayer.contract.IView
import com.huawei.common.library.videoplayer.listener.IControlViewListener

/**
 * 外接视频播放器控制View
 *
 */
class PlayControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), IView {
    private var imgPlayOrPause: ImageView? = null

    private var imgPre: ImageView? = null

    private var imgNext: ImageView? = null

    private var videoTimeView: TextView? = null

    private var mControlListener: IControlViewListener? = null

    private var showInitMark: Boolean = false

    private var isViewAdded: Boolean = false

    init {
        // Inflates the layout into this FrameLayout itself, so the findViewById calls in initView
        // search its children.
        LayoutInflater.from(context).inflate(R.layout.layout_control_view, this)
        initView()
        initListener()
        hideRootView()
    }

    private fun initView() {
        imgPlayOrPause = findViewById(R.id.imgReplay)
        imgPre = findViewById(R.id.imgPrev)
        imgNext = findViewById(R.id.imgNext)
        videoTimeView = findViewById(R.id.video_time)

        // Both arrows start INVISIBLE and unclickable. INVISIBLE keeps their space, so the layout
        // does not shift when they appear.
        setIsFirstVideo(true)
        setIsLastVideo(true)
    }

    private fun initListener() {

        this.imgPlayOrPause?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                this@PlayControlView.mControlListener?.onPlayOrPauseClick()
                // Runs after the listener is notified; when the mark is enabled, it then hides the
                // button that was just clicked.
                abortInitMark()
            }
        })

        this.imgPre?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                this@PlayControlView.mControlListener?.onPreviousClick()
            }
        })

        this.imgNext?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                this@PlayControlView.mControlListener?.onNextClick()
            }
        })
    }

    fun setControlListener(controlListener: IControlViewListener?) {
        this.mControlListener = controlListener
    }

    fun setPlayerState(isPlaying: Boolean) {
        // While the init mark is enabled, the icon is never updated. Nothing in this class sets
        // showInitMark back to false, so after enableInitMark every call takes this return.
        if(abortInitMark()) {
            return
        }

        if (isPlaying) {
            this.imgPlayOrPause?.setImageResource(R.drawable.icon_micro_video_playx)
        } else {
            this.imgPlayOrPause?.setImageResource(R.drawable.icon_micro_video_pause)
        }
    }

    fun setIsFirstVideo(isFirstVideo: Boolean) {
        if (isFirstVideo) {
            this.imgPre?.visibility = View.INVISIBLE
            this.imgPre?.isClickable = false
        } else {
            this.imgPre?.visibility = View.VISIBLE
            this.imgPre?.isClickable = true
        }
    }

    fun setIsLastVideo(isLastVideo: Boolean) {
        if (isLastVideo) {
            this.imgNext?.visibility = View.INVISIBLE
            this.imgNext?.isClickable = false
        } else {
            this.imgNext?.visibility = View.VISIBLE
            this.imgNext?.isClickable = true
        }
    }

    fun enableInitMark() {
        showInitMark = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_20_percent))
    }

    fun showVideoTime(time: String?) {
        // A null time leaves the label's previous text and visibility unchanged.
        if (time != null) {
            videoTimeView?.visibility = View.VISIBLE
            videoTimeView?.text = time
        }
    }

    override fun showRootView() {
        this.visibility = View.VISIBLE
    }

    override fun hideRootView() {
        this.visibility = View.GONE
    }

    override fun isAdd(): Boolean {
        return isViewAdded
    }

    override fun getView(): View {
        // Calling getView marks the view as added, and that flag is what isAdd reports afterwards.
        // Nothing here resets it.
        isViewAdded = true
        return this
    }

    override fun getViewLayoutParams(): RelativeLayout.LayoutParams {
        // Builds a new match-parent params object on each call, centered in a RelativeLayout
        // parent.
        var params:RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )

        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        return params
    }

    private fun abortInitMark(): Boolean {
        // Returns whether the mark was enabled. The visibility check only skips setting GONE when
        // the label is not already VISIBLE.
        if (showInitMark) {
            imgPlayOrPause?.visibility = View.GONE
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))

            if (videoTimeView?.visibility == View.VISIBLE) {
                videoTimeView?.visibility = View.GONE
            }
            return true
        }
        return false
    }
}
