/*
 * Hosts a video player in a fragment and connects it to a presenter. Once the view exists, the
 * fragment sizes and wires the StandVideoView, creates the presenter from initPresenter and gives
 * it the fragment arguments. It then forwards player events (buffering, play, pause, seek, speed,
 * completion) to the presenter's recording and position-saving methods. The presenter drives
 * playback back through contract methods such as startPlayHttp, startPlayLocale and
 * startSeekLastPosition. Orientation switches the player between full-screen and inline, both at
 * setup and on configuration changes, and a screen on/off receiver is tied to onResume/onPause
 * when background play is enabled in settings.
 */
package com.huawei.common.library.videoplayer.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.huawei.common.library.videoplayer.contract.BaseVideoContract
import com.huawei.common.library.videoplayer.contract.FullScreenView
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.contract.IVideoViewContract
import com.huawei.common.library.videoplayer.listener.ICtlVisibleListener
import com.huawei.common.library.videoplayer.model.VideoAudibilityUris
import com.huawei.common.library.videoplayer.model.VideoTrick
import com.huawei.common.library.videoplayer.presenter.BaseVideoPresenter
import com.huawei.common.library.videoplayer.utils.VideoSimpleCallback
import com.huawei.common.library.videoplayer.utils.VideoUtils
import com.huawei.common.library.videoplayer.view.StandVideoView
import com.huawei.common.utils.setSystemNavigationGone
import com.huawei.common.utils.setSystemNavigationVisible
import com.huawei.common.utils.setSystemStatusBarGone
import com.huawei.common.utils.setSystemStatusBarVisible
import com.huawei.common.utils.valueFalse
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.dialog.CoursePracticeBottomSheet

/**
 * Subclasses supply the presenter and may override the layout, the orientation handlers and the
 * next-video hooks; everything else routes through the presenter held here.
 */
abstract class BaseVideoFragment<T : BaseVideoPresenter> : Fragment(), BaseVideoContract.View, FullScreenView {
    /**
     * Kept so countDownTime can cancel the previous toast before showing a new one, which stops
     * toasts from queuing up.
     */
    private var mToast: Toast? = null
    var ctlVisibleListener: ICtlVisibleListener? = null
    var onViewInit: ((StandVideoView?) -> Unit)? = null
    protected var videoView: StandVideoView? = null
    protected var presenter: T? = null
    /**
     * Inline 16:9 height taken from the shorter screen edge, for example 1080 px gives 1080 *
     * 0.5625 + 0.5 = 608.
     */
    protected var mVideoHeight = 0
    var coursePracticeBottomSheet: CoursePracticeBottomSheet? = null
    /**
     * Guards unregisterReceiver, which throws if the receiver is not currently registered.
     */
    private var isScreenReceiverRegistered = false
    /**
     * Lazy single instance, so unregistering removes the exact object that was registered.
     */
    private val screenLockReceiver: ScreenLockReceiver by lazy { ScreenLockReceiver() }

    abstract fun initPresenter(): T?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    open fun getLayoutResId(): Int {
        return com.huawei.common.base.R.layout.fragment_base_video
    }

    /**
     * initViews must run first so that videoView exists before the presenter is created and before
     * listeners are attached to it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        initData()
        initListener()
    }

    open fun initViews(view: View) {
        val displayMetrics = resources.displayMetrics
        val minEdge = kotlin.math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
        // Adding 0.5f before truncating rounds to the nearest pixel.
        mVideoHeight = (minEdge * 0.5625f + 0.5f).toInt()
        videoView = view.findViewById(com.huawei.common.base.R.id.videoView)
        initScreen()

        // Called after videoView is looked up and the screen mode is applied, so the hook sees a
        // configured view, or null if the layout lacks it.
        onViewInit?.invoke(videoView)

        // The fragment observes the player's lifecycle object; an activity that implements
        // IVideoViewContract is also attached as its contract.
        videoView?.videoLiftCycle?.run { addObserver(this@BaseVideoFragment) }
        val activity = activity
        if (activity is IVideoViewContract) {
            videoView?.videoLiftCycle?.apply { videoContract = activity }
        }
    }

    open fun initListener() {
        videoView?.setControlVisibleListener(object : ICtlVisibleListener {
            override fun onShow() {
                this@BaseVideoFragment.onMediaControlShow()
            }

            override fun onHidden() {
                this@BaseVideoFragment.onMediaControlHide()
            }
        })
        // Every callback uses presenter?. and does nothing if initPresenter returned null.
        videoView?.setVideoAllCallBack(object : VideoSimpleCallback() {
            override fun onVideoBuffering(position: Long) {
                presenter?.recordVideoCourseWareLoad(position)
            }

            override fun onVideoPlay(position: Long) {
                presenter?.recordVideoCourseWarePlay(position)
            }

            override fun onVideoPause(position: Long) {
                presenter?.recordVideoCourseWarePause(position)
                // A pause saves the position as not finished, while onVideoAutoComplete saves it
                // as finished.
                presenter?.saveLastPosition(false, position)
            }

            override fun onVideoAutoComplete(position: Long) {
                presenter?.recordVideoCourseWareStop(position)
                presenter?.saveLastPosition(true, position)
                // Runs after the stop and the position are recorded; the base version does
                // nothing.
                playNextVideo()
            }

            override fun onVideoSeek(startPosition: Long, endPosition: Long) {
                presenter?.recordVideoCourseWareSeek(startPosition, endPosition)
            }

            override fun onSpeedChange(srcSpeed: String?, dstSpeed: String?, currentTime: Long) {
                presenter?.trackSpeedChangeEvent(srcSpeed, dstSpeed, currentTime)
            }

            override fun onVideoComplete(isComplete: Boolean, position: Long) {
                presenter?.recordVideoCourseWareStop(position)
                presenter?.saveLastPosition(isComplete, position)
            }

            override fun seekToLastPosition() {
                presenter?.readLastPosition()
            }
        })
    }

    open fun onMediaControlShow() {
        ctlVisibleListener?.onShow()
    }

    open fun onMediaControlHide() {
        ctlVisibleListener?.onHidden()
    }

    private fun initData() {
        presenter = initPresenter()
        // The presenter observes the fragment's lifecycle and receives the arguments, which may be
        // null.
        presenter?.run {
            lifecycle.addObserver(this)
            initData(arguments)
        }
    }

    /**
     * Reads the activity's display when attached, otherwise the resource metrics; only width
     * strictly greater than height counts as landscape, so a square display is treated as
     * portrait.
     */
    protected open fun initScreen() {
        val outMetrics = DisplayMetrics()
        if (activity != null) {
            val display = activity?.windowManager?.defaultDisplay
            display?.getMetrics(outMetrics)
        } else {
            outMetrics.setTo(resources.displayMetrics)
        }
        if (outMetrics.widthPixels > outMetrics.heightPixels) {
            setVideoViewLandScape()
        } else {
            setVideoViewPortrait()
        }
    }

    open fun hasNextVideo(): Boolean {
        return false
    }

    override fun beforeDoPlay() {}

    open fun playNextVideo() {}

    /**
     * Landscape means full-screen playback with the status and navigation bars hidden;
     * setVideoViewPortrait reverses all three steps.
     */
    open fun setVideoViewLandScape() {
        videoView?.enterFullScreen()
        setSystemStatusBarGone()
        setSystemNavigationGone()
    }

    open fun setVideoViewPortrait() {
        videoView?.exitFullScreen()
        setSystemStatusBarVisible()
        setSystemNavigationVisible()
    }

    override fun videoUrlEmpty() {
        // The message is shown only while the fragment is resumed.
        if (isResumed) {
            ToastUtils.toastShort(context, resources.getString(com.huawei.common.base.R.string.video_address_not_find))
        }
    }

    override fun startPlayHttp(url: String?, videoTitle: String?) {
        videoView?.run {
            // The presenter may adjust the URL for the current network; the result is also used to
            // pick the matching audibility entry and the content type.
            val playerUri = presenter?.autoAdjustNetworkPlayUri(url, this@BaseVideoFragment.context)
            this@BaseVideoFragment.setVideoAudibility(presenter?.videoAudibilityUris, playerUri.toString())
            setUp(playerUri, videoTitle, VideoUtils.inferContentType(playerUri))
            if (isResumed) {
                this@BaseVideoFragment.startPlayLogic()
            } else {
                // When not resumed, the video view is flagged to start itself once the fragment
                // resumes.
                needAutoPlayAfterFragmentResume = true
            }
        }
    }

    override fun startPlayLocale(url: String?, videoTitle: String?, contentType: Int) {
        videoView?.run {
            setUp(url, videoTitle, contentType)
            if (isResumed) {
                this@BaseVideoFragment.startPlayLogic()
            } else {
                needAutoPlayAfterFragmentResume = true
            }
        }
    }

    override fun autoSwitchLocalUrl() {
        ToastUtils.toastShort(context, context?.resources?.getString(com.huawei.common.base.R.string.video_switch_local_resource))
        // Keeps the current position, marked unfinished, before the source changes.
        presenter?.saveLastPosition(false, videoPosition)
    }

    override fun startPlayLogic() {
        // The local-source tip appears only for non-offline sessions while resumed; playback
        // starts in every case.
        if (presenter?.isFromOffLine != true && presenter?.isLocalVideoSource() == true && isResumed) {
            ToastUtils.toastShort(context, context?.resources?.getString(com.huawei.common.base.R.string.micro_local_video_play_tip))
        }
        videoView?.startPlayLogic()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than landscape, including undefined, falls back to the portrait
        // layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVideoViewLandScape()
        } else {
            setVideoViewPortrait()
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume: the receiver exists only between resume and pause.
        videoView?.dismissSpeedView()
        unRegisterScreenReceiver()
    }

    override fun onResume() {
        super.onResume()
        registerScreenReceiver()
    }

    /**
     * Returns false only when the player is landscape outside multi-window mode, after requesting
     * portrait; every other case returns true.
     */
    override fun onBackPressed(): Boolean {
        if (isInMultiWindowMode) {
            return true
        }
        return when {
            videoView?.isLandScape == true -> {
                forcePortrait()
                false
            }
            else -> true
        }
    }

    /**
     * Prefers the activity's orientation manager and otherwise sets requestedOrientation directly,
     * then clears the controls' lock.
     */
    protected fun forcePortrait() {
        val activity = activity
        if (activity is IOrientContract) {
            (activity as IOrientContract).getOrientationManager()?.setForcePortrait()
        } else {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        videoView?.mediaControlView?.setIsLocked(false)
    }

    protected fun forceLandscape() {
        val activity = activity
        if (activity is IOrientContract) {
            (activity as IOrientContract).getOrientationManager()?.setForceLandscape()
        } else {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private val isInMultiWindowMode: Boolean
        get() {
            // Multi-window mode does not exist before API 24, and a context that is not an
            // Activity is treated as not in multi-window.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return false
            }

            val activity = context
            return if (activity is Activity) {
                activity.isInMultiWindowMode
            } else {
                false
            }
        }

    val videoPosition: Long
        get() = videoView?.currentPositionWhenPlaying ?: 0

    override fun startSeekLastPosition(lastPosition: Long) {
        // The 200 ms delay lets the player settle before seeking; videoView is read again inside
        // the lambda, so a view cleared in the meantime is skipped.
        videoView?.postDelayed({ videoView?.seekTo(lastPosition) }, 200)
    }

    open fun setVideoAudibility(videoAudibilityUris: VideoAudibilityUris?, contentUri: String) {
        // Without audibility data, no audibility is set on the view.
        if (videoAudibilityUris == null) {
            return
        }
        val videoUri = videoAudibilityUris.matchAudibility(contentUri)
        videoView?.setAudibility(videoAudibilityUris, videoUri)
    }

    protected open fun countDownTime(time: Int) {
        if (isResumed) {
            // Formats the seconds in red inside the localized string; the application context
            // keeps the toast independent of this fragment.
            val text = HtmlCompat.fromHtml(getString(com.huawei.common.base.R.string.tip_video_surplus_5_sec, "<font color=#FF4c4c>$time</font>"), HtmlCompat.FROM_HTML_MODE_LEGACY)
            mToast?.cancel()
            mToast = Toast.makeText(context?.applicationContext, text, Toast.LENGTH_SHORT)
            mToast?.show()
        }
    }

    /**
     * Acts only while not resumed, and only when the manager's keepPlayOnBackground, the stored
     * background-play setting and the view's enableBackgroundPlay all pass.
     */
    open fun startPlayOnBackground() {
        if (!isResumed) {
            if (!videoView?.videoManager?.keepPlayOnBackground.valueFalse()) {
                return
            }
            if (!VideoUtils.readSettingBackgroundVideoPlay()) {
                return
            }
            if (!videoView?.enableBackgroundPlay.valueFalse()) {
                return
            }
            videoView?.startPlayLogic()
        }
    }

    private fun unRegisterScreenReceiver() {
        // Skips the call when the setting is off or no registration is recorded, which avoids a
        // double unregister.
        if (!VideoUtils.readSettingBackgroundVideoPlay() || !isScreenReceiverRegistered) {
            return
        }
        isScreenReceiverRegistered = false
        context?.unregisterReceiver(screenLockReceiver)
    }

    private fun registerScreenReceiver() {
        // Runs on every resume; registration happens only when the background-play setting is on.
        if (!VideoUtils.readSettingBackgroundVideoPlay()) {
            return
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        context?.registerReceiver(screenLockReceiver, filter)
        isScreenReceiverRegistered = true
    }

    /**
     * Screen off pauses through onAppScreenOff; screen on or user unlock calls onAppScreenOn.
     */
    inner class ScreenLockReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (Intent.ACTION_SCREEN_OFF == action) {
                videoView?.videoManager?.onAppScreenOff()
            } else if (Intent.ACTION_USER_PRESENT == action || Intent.ACTION_SCREEN_ON == action) {
                videoView?.videoManager?.onAppScreenOn()
            }
        }
    }

    /**
     * Stores the trick list on the view and forwards each trick click with its view and trick id,
     * which may be null.
     */
    fun enableTrick(tricks: List<VideoTrick>?, callback: (standVideoView: StandVideoView, trickId: Int?) -> Unit) {
        videoView?.tricks = tricks
        videoView?.onOpenTrickClick = { standVideoView, trickId ->
            callback(standVideoView, trickId)
        }
    }
}
