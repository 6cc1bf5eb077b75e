/*
 * Plays a video whose player progress callbacks drive two features: a countdown before the next
 * video plays automatically, and a single completion report once playback reaches 80%. Whether a
 * next video exists, moving to it and posting completion are all delegated to the host activity,
 * but only when that activity implements IVideoManagerContract or IVideoCompleteContract. The
 * orientation overrides switch the video view between full-screen and a fixed mVideoHeight and
 * show or hide llyRotateMes. Setting callback before initViews runs also turns on background play.
 */
package com.huawei.common.library.videoplayer.fragment

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.huawei.common.base.R
import com.huawei.common.library.videoplayer.contract.IVideoCompleteContract
import com.huawei.common.library.videoplayer.contract.IVideoManagerContract
import com.huawei.common.library.videoplayer.listener.IProgressListener
import com.huawei.common.library.videoplayer.listener.IVideoTitleListener
import com.huawei.common.library.videoplayer.listener.NavigationCallback
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.library.videoplayer.presenter.EdxVideoPresenter
import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.valueFalse
import kotlin.math.roundToInt

open class EdxVideoFragment : BaseVideoFragment<EdxVideoPresenter>() {

    /**
     * Only read in initViews, so it has to be assigned before the view is created to take effect.
     */
    var callback: NavigationCallback? = null
    /**
     * Subclasses read this when they wire up their own title bar, so buildTitleViewClick must run
     * before initViews.
     */
    var clickListener
            :IVideoTitleListener? = null
    protected var llyRotateMes: LinearLayout? = null

    /**
     * Latches after the first report, so postVideoComplete posts at most once per fragment
     * instance.
     */
    private var isVideoComplete = false

    override fun onBackPressed(): Boolean{
        // Videos are released only when the base class consumed the back press and this view is
        // the current media listener.
        val onBackPressed = super.onBackPressed()
        if (onBackPressed) {
            // 如果在当前播放进程，则释放所有视频
            if ((videoView?.isCurrentMediaListener()).valueFalse()) {
                ExoVideoManager.getInstance().releaseAllVideos()
            }
        }
        return onBackPressed
    }

    override fun initViews(view: View) {
        super.initViews(view)
        llyRotateMes = view.findViewById(R.id.lly_rotate_mes)
        if (callback != null) {
            videoView?.navigationCallback = callback
            videoView?.enableBackgroundPlay = true
        }
    }

    override fun initListener() {
        super.initListener()
        // Each progress tick feeds both the next-video countdown and the completion check.
        videoView?.setProgressListener(object : IProgressListener {
            override fun onProgressUpdated(position: Long, duration: Long) {
                countDownTime(position, duration)
                postVideoComplete(position, duration)
            }
        })
    }

    override fun initPresenter(): EdxVideoPresenter {
        return EdxVideoPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_edx_video
    }

    override fun setVideoViewLandScape() {
        super.setVideoViewLandScape()
        llyRotateMes?.visibility = View.GONE
        videoView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        videoView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        videoView?.requestLayout()
        videoView?.invalidate()
        videoView?.requestFocus()
    }

    override fun setVideoViewPortrait() {
        super.setVideoViewPortrait()
        llyRotateMes?.visibility = View.VISIBLE
        videoView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Portrait mode restores the fixed height held by the base class instead of filling the
        // parent.
        videoView?.layoutParams?.height = mVideoHeight
        videoView?.requestLayout()
        videoView?.invalidate()
        videoView?.requestFocus()
    }

    /**
     * 为ttitle创建观察者
     */
    fun buildTitleViewClick(listener
                                    :IVideoTitleListener) {
        clickListener = listener
    }

    /**
     * 计算视频播放的剩余时间
     *
     * @param currTime  当前播放进度
     * @param totalTime 视频总时间
     */
    protected fun countDownTime(currTime: Long, totalTime: Long) {
        // Example: total 60000 ms and current 56600 ms leave 3400 ms, which rounds to 3, inside
        // 1..5. With 5500 ms left, roundToInt gives 6, so no countdown starts.
        val second = ((totalTime - currTime).toDouble() / 1000.0).roundToInt()
        if (second in 1..5) {
            if (hasNextVideo()
                    // 播放状态：连续播放
                    && SharedPreferencesUtil.getBoolean(context, "isAllowContinuousPlay", true)
                    && Thread.currentThread() == Looper.getMainLooper().thread) {
                countDownTime(second)
            }
        }
    }

    /**
     * 在80%播放进度时设置完成
     */
    protected fun postVideoComplete(position: Long, duration: Long) {
        // Integer division truncates. For example, 48000 of 60000 gives exactly 80 and triggers
        // the report, while 79.9% gives 79 and does not.
        val currentPercentage = (position * 100 / duration).toInt()
        // Positions reported past the duration do not count as completion.
        if (currentPercentage >= 80 && position <= duration && !isVideoComplete) {
            isVideoComplete = true
            postComplete()
        }
    }

    private fun postComplete() {
        val activity = activity
        if (activity is IVideoCompleteContract) {
            // The presenter's resource id is passed as is, and it is null when there is no
            // presenter.
            activity.postCompletionInstantly(presenter?.videoResourceId)
        }
    }

    override fun hasNextVideo(): Boolean {
        val activity = activity
        if (activity is IVideoManagerContract) {
            return activity.hasNextVideo()
        }
        return false
    }

    override fun playNextVideo() {
        val activity = activity
        if (activity is IVideoManagerContract) {
            // Checks again before moving on, so playNextVideo is only forwarded when the activity
            // reports another video.
            if (activity.hasNextVideo()) {
                activity.playNextVideo()
            }
        }
    }


    companion object {

        fun newInstance(bundle: Bundle): EdxVideoFragment {
            val fragment = EdxVideoFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
