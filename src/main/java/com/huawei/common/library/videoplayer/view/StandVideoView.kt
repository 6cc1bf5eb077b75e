/*
 * Builds a standard video player view on top of BridgeVideoView. It adds overlay panels to the
 * rlt_operation container: play controls, play-end, key-frame trick prompt, speed picker,
 * mobile-data prompt and a toast. It also shows gesture dialogs for volume, brightness, seek and
 * quality. Every player state change goes through setStateAndUi, which passes it on to listener
 * callbacks, a self-reposting progress runnable, the play button, dialog cleanup, the play-end
 * panel and the trick markers. Each progress tick also checks the trick positions and pauses
 * playback to show the key-frame panel at an unplayed trick. The panels exist only after initView
 * has found rltOperation.
 */
package com.huawei.common.library.videoplayer.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.TintContextWrapper
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.huawei.common.base.R
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.library.videoplayer.dialog.AudibilityDialog
import com.huawei.common.library.videoplayer.dialog.SeekDialog
import com.huawei.common.library.videoplayer.dialog.VolumeBrightDialog
import com.huawei.common.library.videoplayer.listener.IControlViewListener
import com.huawei.common.library.videoplayer.listener.IPlayEndListener
import com.huawei.common.library.videoplayer.listener.IProgressListener
import com.huawei.common.library.videoplayer.listener.IkeyFrameListener
import com.huawei.common.library.videoplayer.listener.NavigationCallback
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.library.videoplayer.model.VideoAudibilityUris
import com.huawei.common.library.videoplayer.model.VideoTrick
import com.huawei.common.library.videoplayer.utils.VideoBackgroundService
import com.huawei.common.library.videoplayer.utils.VideoLifeCycle
import com.huawei.common.library.videoplayer.utils.VideoSpeedManager
import com.huawei.common.library.videoplayer.utils.VideoUtils
import com.huawei.common.library.videoplayer.widget.FlowView
import com.huawei.common.library.videoplayer.widget.KeyFrameView
import com.huawei.common.library.videoplayer.widget.PlayControlView
import com.huawei.common.library.videoplayer.widget.PlayEndView
import com.huawei.common.library.videoplayer.widget.SpeedView
import com.huawei.common.library.videoplayer.widget.ToastView
import com.huawei.common.utils.BackgroundLock
import com.huawei.common.utils.getDp
import com.huawei.common.utils.valueTrue
import com.huawei.common.utils.other.PublicUtil
import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.dialog.CenterDialogFragment

/**
 * Also serves as the IControlViewListener of PlayControlView, so that panel's previous, next and
 * play clicks come back here and are mostly forwarded to navigationCallback.
 */
open class StandVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BridgeVideoView(context, attrs, defStyleAttr), IControlViewListener {

    var mProgressListener: IProgressListener? = null
    var openVideoListener: (() -> Unit)? = null
    var navigationCallback: NavigationCallback? = null
    /**
     * Current quality level. It is handed to the quality dialog each time the dialog opens and
     * changes only when the user picks a different level, which is then persisted.
     */
    var audibilityLevel = 0
    private var toastView: ToastView? = null
    private var volumeDialog: VolumeBrightDialog? = null
    private var seekDialog: SeekDialog? = null
    private var brightDialog: VolumeBrightDialog? = null
    private var audibilityDialog: AudibilityDialog? = null
    var mAudibility: VideoAudibilityUris? = null
    /**
     * Gates showControlView; while false (the default) the play-control panel is never shown.
     */
    protected var mAllControlView = false
    /**
     * When false, reaching auto-complete hides the play-end panel instead of showing it.
     */
    protected var mAllowPlayEndView = false
    protected var customTitleView: View? = null
    private var speedView: SpeedView? = null
    private var rltOperation: RelativeLayout? = null
    /**
     * Trick positions are whole seconds: listenerTrick compares them with the playback position
     * divided by 1000, and refreshTrick multiplies them by 1000 for the markers.
     */
    var tricks: List<VideoTrick>? = null
    private var flowView: FlowView? = null
    protected var keyFrameView: KeyFrameView? = null
    /**
     * Called with this view and the index, within tricks, of the trick the key-frame panel was
     * showing when the user chose to join it.
     */
    var onOpenTrickClick: ((StandVideoView, Int?) -> Unit)? = null
    var playControlView: PlayControlView? = null
    var playEndView: PlayEndView? = null
    var backgroundLock: BackgroundLock? = null
    /**
     * Kept so that any earlier alert is dismissed before a new one is created in
     * showPlayInBackAlert.
     */
    private var backPlayAlertDialog: CenterDialogFragment? = null
    /**
     * Created on first access, bound to this view.
     */
    val videoLiftCycle by lazy { VideoLifeCycle(this) }

    override fun getLayoutId(): Int {
        return R.layout.video_layout_standard
    }


    /**
     * The content type is inferred from the url itself before delegating to the three-argument
     * setUp.
     */
    open fun setUp(url: String?, title: String?): Boolean {
        return super.setUp(url, title, VideoUtils.inferContentType(url))
    }

    override fun onVideoResume(seek: Boolean) {
        // A visible key-frame panel takes priority over resuming. With keepPlayOnBackground set,
        // the panel's mockSkip runs instead of a plain resume; otherwise the video is paused so it
        // does not play underneath the prompt.
        keyFrameView?.let { keyFrameView ->
            if (keyFrameView.visibility == View.VISIBLE) {
                if (ExoVideoManager.getInstance().keepPlayOnBackground) {
                    keyFrameView.mockSkip()
                } else {
                    super.onVideoPause()
                }
            } else {
                super.onVideoResume(seek)
            }
        } ?: run {
            super.onVideoResume(seek)
        }
    }

    override fun initView() {
        // super.initView runs first. rlt_operation is then looked up, and the panel setup that
        // follows adds children to it; with a null container the addView calls do nothing.
        super.initView()
        rltOperation = findViewById(R.id.rlt_operation)
        initOperationView()
    }


    /**
     * 初始化UI
     */
    private fun initOperationView() {
        // Children of a RelativeLayout are drawn in the order they are added, so the toast ends up
        // above every other panel and the play-control panel lies lowest.
        initOperationControlView()
        initOperationPlayEndView()
        initOperationKeyFrameView()
        initOperationSpeedView()
        initOperationFlowView()
        initToastView()
    }

    private fun initOperationControlView() {
        // Each panel init reuses an existing instance and adds its view only when isAdd() does not
        // report it attached, so running initView again does not add duplicate children.
        if (playControlView == null) {
            playControlView = PlayControlView(context)
        }
        if (playControlView?.isAdd() != true) {
            rltOperation?.addView(playControlView?.getView(), playControlView?.getViewLayoutParams())
            playControlView?.setControlListener(this@StandVideoView)
        }
    }

    private fun initOperationKeyFrameView() {
        if (keyFrameView == null) {
            keyFrameView = KeyFrameView(context)
        }
        if (keyFrameView?.isAdd() == false) {
            rltOperation?.addView(keyFrameView?.getView(), keyFrameView?.getViewLayoutParams())
            // Both callbacks turn controller auto-show back on, because showTrickView turned it
            // off while the prompt was visible.
            keyFrameView?.mKeyFrameListener = object : IkeyFrameListener {
                override fun onJoinClick(videoTrick: VideoTrick?, index: Int?) {
                    playerView?.setControllerAutoShow(true)
                    onOpenTrickClick?.invoke(this@StandVideoView, index)
                }

                override fun onSkipClick() {
                    playerView?.setControllerAutoShow(true)
                    onVideoResume()
                }

            }
        }
    }

    private fun initOperationPlayEndView() {
        if (playEndView == null) {
            playEndView = PlayEndView(context)
        }
        if (playEndView?.isAdd() == false) {
            rltOperation?.addView(playEndView?.getView(), playEndView?.getViewLayoutParams())
            // Every option first restores controller auto-show, which updatePlayEndView turned off
            // at auto-complete, then hides the panel before acting.
            playEndView?.playEndListener = object : IPlayEndListener {
                override fun onRePlayClick() {
                    playerView?.setControllerAutoShow(true)
                    playEndView?.hideRootView()
                    // Replay restarts playback through the normal start-button path.
                    clickStartIcon()
                }

                override fun onStartVideoListClick() {
                    playerView?.setControllerAutoShow(true)
                    playEndView?.hideRootView()
                    openVideoListener?.invoke()
                    mediaControlView?.show()
                }

                override fun onBackClick() {
                    goBack()
                }
            }
        }
    }


    private fun initOperationSpeedView() {
        if (speedView == null) {
            speedView = SpeedView(context)
        }
        if (speedView?.isAdd() != true) {
            rltOperation?.addView(speedView?.getView(), speedView?.getViewLayoutParams())
            // A null speed only updates the label and closes the panel. A non-null speed is
            // applied and saved. In both cases a centered toast shows the chosen label in red.
            speedView?.onSpeedSelect = { speed, speedShow ->
                mediaControlView?.updateSpeed(speedShow)
                speed?.let {
                    setSpeed(it)
                    VideoSpeedManager.savePlaySpeed(context, it)
                }
                dismissSpeedView()
                mContext?.resources?.let {
                    // The three string resources are joined with an HTML font tag; fromHtml in
                    // legacy mode then renders the red label.
                    var toastMessage = "${it.getString(R.string.v2_toastspeed)}<font color = 'red'>$speedShow${it.getString(R.string.v2_str_speed)}</font>${it.getString(R.string.v2_str_speedplay)}"
                    ToastUtils.toastCenterShort(context, HtmlCompat.fromHtml(toastMessage, HtmlCompat.FROM_HTML_MODE_LEGACY))
                }
            }
            // Switching on also saves the current mSpeed so it is remembered; switching off stores
            // only the switch state.
            speedView?.speedSwitchListener = { _, checked ->
                VideoSpeedManager.saveSpeedSwitch(context, checked)
                if (checked) {
                    VideoSpeedManager.savePlaySpeed(context, mSpeed)
                }
            }

            // A tap on the panel outside its controls closes it.
            speedView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismissSpeedView()

                }

            })
        }

    }

    private fun initOperationFlowView() {
        if (flowView == null) {
            flowView = FlowView(context)
        }
        if (flowView?.isAdd() != true) {
            rltOperation?.addView(flowView?.getView(), flowView?.getViewLayoutParams())
            // Allowing mobile data sets the global isAllowFlow, so later calls to
            // showMobileNetworkAlert only show a toast. dismissFlowView also re-enables
            // start-after-prepared.
            flowView?.onAllowUseFlowClick = {
                ExoVideoManager.getInstance().isAllowFlow = true
                clickStartIcon()
                dismissFlowView()
            }
        }
    }

    private fun initToastView() {
        if (toastView == null) {
            // ToastView is a plain child without isAdd, so whether it is attached is checked
            // through indexOfChild, which returns -1 when it is not a child.
            toastView = ToastView(context).apply {
                val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                setLayoutParams(layoutParams)
            }
        }
        toastView?.let {
            if (rltOperation?.indexOfChild(it) == -1) {
                rltOperation?.addView(it)
                // The params are read back after addView and cast to RelativeLayout.LayoutParams,
                // then given a 15 dp margin on each side and centered.
                val layoutParams = it.layoutParams as RelativeLayout.LayoutParams
                layoutParams.marginStart = 15.getDp()
                layoutParams.marginEnd = 15.getDp()
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                it.layoutParams = layoutParams
            }
        }
    }


    /**
     * super runs first; each step below then reacts to the new state. updateProgress posts its
     * next tick only when mCurrentState is PLAYING.
     */
    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)
        onStatusCallback(state)
        onProgressUpdate(state)
        updateStartImage(state)
        updateDialogStatus(state)
        updatePlayEndView(state)
        updateTrick(state)
    }

    private fun updateDialogStatus(state: Int) {
        // On auto-complete all four gesture dialogs are closed. Each dismiss nulls its field, so
        // the next gesture builds a fresh dialog.
        if (state == CURRENT_STATE_AUTO_COMPLETE) {
            dismissBrightDialog()
            dismissAudibilityDialog()
            dismissSeekDialog()
            dismissVolumeDialog()
        }
    }

    private fun updateStartImage(state: Int) {
        if (CURRENT_STATE_PLAYING == state) {
            playControlView?.setPlayerState(true)
        } else {
            playControlView?.setPlayerState(false)

        }
    }

    /**
     * The progress loop runs only while playing; any other state removes the pending tick, so
     * ticking stops on pause, completion and every other state.
     */
    private fun onProgressUpdate(state: Int) {
        if (CURRENT_STATE_PLAYING == state) {
            updateProgress()
        } else {
            //播放暂停时去掉handler
            removeCallbacks(updateProgressAction)
        }
    }

    private fun onStatusCallback(state: Int) {
        // Only the view that is currently the media listener reports to mVideoAllCallBack; other
        // views stay silent.
        if (isCurrentMediaListener()) {
            // These states map to callbacks: preparing to buffering, then playing, paused and
            // auto-complete.
            when (state) {
                CURRENT_STATE_PLAYING -> {
                    mVideoAllCallBack?.onVideoPlay(currentPositionWhenPlaying)
                }
                CURRENT_STATE_PAUSE -> {
                    mVideoAllCallBack?.onVideoPause(currentPositionWhenPlaying)
                }
                CURRENT_STATE_AUTO_COMPLETE -> {
                    mVideoAllCallBack?.onVideoAutoComplete(duration)
                }
                CURRENT_STATE_PREPAREING -> {
                    mVideoAllCallBack?.onVideoBuffering(currentPositionWhenPlaying)
                }
            }
        }
    }

    private fun updatePlayEndView(state: Int) {
        // Any state other than auto-complete hides the panel, so it disappears as soon as playback
        // restarts.
        if (CURRENT_STATE_AUTO_COMPLETE == state && mAllowPlayEndView) {
            playerView?.setControllerAutoShow(false)
            mediaControlView?.hide()
            playControlView?.hideRootView()
            playEndView?.showRootView()
        } else {
            dismissPlayEndView()
        }
    }

    private fun dismissPlayEndView() {
        playEndView?.hideRootView()
    }

    /**
     * Markers are rebuilt each time playback enters PLAYING, so they show the latest played flags.
     */
    private fun updateTrick(state: Int) {
        if (CURRENT_STATE_PLAYING == state) {
            refreshTrick()
        }
    }

    /**
     * Each tick reports progress, checks for a trick at the current second, then schedules the
     * next tick. Removing the callback before posting keeps at most one tick pending.
     */
    private fun updateProgress() {
        val currentPosition = currentPositionWhenPlaying
        val duration = duration
        mProgressListener?.takeIf { isCurrentMediaListener() }?.onProgressUpdated(currentPosition, duration)
        // -1 is used when there is no videoManager.
        listenerTrick(videoManager?.currentPosition ?: -1L)
        removeCallbacks(updateProgressAction)
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            // At speed 2.0 the delay is 500 ms, at 1.0 it is 1000 ms, and a speed of 0 falls back
            // to 1000 ms. Near the end the delay shrinks to the time left: with 300 ms left and a
            // 500 ms delay, the tick is posted after 300 ms.
            val progressDelay = if (mSpeed != 0F) (1000 / mSpeed).toLong() else 1000L
            val leftDuration = duration - currentPosition
            val runnableHandlerPeriod = if (leftDuration >= progressDelay) progressDelay else leftDuration
            postDelayed(updateProgressAction, runnableHandlerPeriod)
        }
    }


    /**
     * A single shared instance lets removeCallbacks cancel exactly the tick that was posted.
     */
    private val updateProgressAction = Runnable {
        updateProgress()
    }

    /**
     * 播放进度监听
     *
     * @param listener
     */

    fun setProgressListener(listener: IProgressListener?) {
        mProgressListener = listener
    }

    /**
     * Detaching stops the progress loop and closes the speed panel and the quality dialog, so
     * nothing keeps ticking or showing for a view that is no longer on screen.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(updateProgressAction)
        dismissSpeedView()
        dismissAudibilityDialog()
    }

    /**
     * The panel is synced with the current mSpeed and the saved switch state before it is shown,
     * and the controllers are hidden.
     */
    override fun showSpeedView() {
        mediaControlView?.hide()
        speedView?.setSpeed(mSpeed)
        speedView?.setSpeedSwitch(VideoSpeedManager.getSpeedSwitch(context))
        speedView?.showRootView()
        dismissControlView()
    }

    override fun showAudibilityDialog() {
        // The dialog is created only when mContext exists. It is shown only if it is not already
        // showing, and its data is refreshed with the current mAudibility and level each time.
        if (audibilityDialog == null && mContext != null) {
            initAudibilityDialog()
        }
        if (audibilityDialog != null && !audibilityDialog!!.isShowing) {
            mediaControlView?.hide()
            audibilityDialog?.setData(mAudibility, audibilityLevel)
            audibilityDialog!!.show()
        }
    }

    override fun onVolumeSlide(percent: Float): Boolean {
        // The dialog is created on the first slide using this view's size and screen position.
        // Because dismiss nulls it, the next gesture recomputes the position, for example after a
        // rotation. The method always returns true.
        if (volumeDialog == null && mContext != null) {
            volumeDialog = VolumeBrightDialog(mContext!!)
            val location = locationOnView
            volumeDialog?.initDialog(width, height, location, isLandScape)
        }
        if (volumeDialog != null && !volumeDialog!!.isShowing) {
            volumeDialog!!.show()
        }
        volumeDialog?.onVolumeSlide(percent)
        return true
    }

    override fun dismissVolumeDialog() {
        volumeDialog?.dismiss()
        volumeDialog = null
    }

    override fun onBrightnessSlide(percent: Float): Boolean {
        // Unlike the volume and seek dialogs, this one is built from getActivityContext() rather
        // than mContext.
        if (brightDialog == null && getActivityContext() != null) {
            brightDialog = VolumeBrightDialog(getActivityContext()!!)
            brightDialog?.initDialog(width, height, locationOnView, isLandScape)
        }
        if (brightDialog != null && !brightDialog!!.isShowing) {
            brightDialog!!.show()
        }
        brightDialog?.onBrightnessSlide(percent)
        return true
    }

    override fun dismissBrightDialog() {
        brightDialog?.dismiss()
        brightDialog = null
    }

    override fun onSeekSlideTime(offsetPosition: Long): Boolean {
        if (seekDialog == null && mContext != null) {
            seekDialog = SeekDialog(mContext!!)
            val location = locationOnView
            seekDialog?.initDialog(width, height, location, isLandScape)

        }
        if (seekDialog != null && !seekDialog!!.isShowing) {
            seekDialog!!.show()
        }
        // The target is only clamped and displayed here; no seek happens in this method. Example:
        // at 50000 ms with duration 60000, an offset of +20000 gives 60000 and an offset of -70000
        // gives 0.
        val currentPositionWhenPlaying = currentPositionWhenPlaying
        var target2Duration = currentPositionWhenPlaying + offsetPosition
        if (target2Duration > duration) {
            target2Duration = duration
        }
        if (target2Duration < 0) {
            target2Duration = 0
        }
        seekDialog?.setTimeValue(target2Duration, duration)
        return true
    }

    override fun dismissSeekDialog() {
        seekDialog?.dismiss()
        seekDialog = null
    }


    override fun showFlowView() {
        dismissSpeedView()
        dismissAudibilityDialog()
        flowView?.showRootView()
    }

    override fun dismissFlowView() {
        // Closing the data prompt also re-enables starting playback once the player is prepared.
        setStartAfterPrepared(true)
        flowView?.hideRootView()
    }


    override fun dismissControlView() {
        playControlView?.hideRootView()
    }

    override fun showControlView() {
        // The panel is shown only when setAllowControlView(true) has been called and the player is
        // not locked.
        if (mAllControlView && !isLocked) {
            playControlView?.showRootView()
        }
    }

    private fun initAudibilityDialog() {
        // Relies on mContext being non-null; showAudibilityDialog checks this before calling.
        audibilityDialog = AudibilityDialog(mContext!!)
        val location = locationOnView
        audibilityDialog?.initDialog(width, height, location, isLandScape)
        audibilityDialog?.mContentView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAudibilityDialog()
            }

        })
        // Picking the current level only closes the dialog. A different level switches the stream,
        // updates the label, persists the choice and shows a toast naming the new quality in red.
        audibilityDialog?.onAudibilitySelected = { level, describe ->
            dismissAudibilityDialog()
            if (audibilityLevel != level) {
                audibilityLevel = level
                mediaControlView?.setAudibilityLevel(level)
                changeAudibility(level)
                // The level is stored as a string under this shared-preferences key.
                SharedPreferencesUtil.putString(mContext, "COMMON_SHARE_VIDEODEFINITION_MARK", level.toString())
                val quality = "<font color='red'>$describe</font>"
                val toast = HtmlCompat.fromHtml(context.resources.getString(R.string.video_definition_change_msg, quality), HtmlCompat.FROM_HTML_MODE_COMPACT)
                ToastUtils.toastCenterShort(context, toast)
            }
        }
    }

    fun dismissSpeedView() {
        speedView?.hideRootView()
    }

    private fun dismissAudibilityDialog() {
        audibilityDialog?.dismiss()
        audibilityDialog = null
    }


    private fun changeAudibility(level: Int) {
        // mUrl is replaced with the level's url before the manager switches, so the stored url
        // matches the stream being played.
        val url = mAudibility?.getAudibility(level)
        mUrl = url
        videoManager?.changeAudiblity(url, mContentType)
    }

    /**
     * Only stores the quality data and updates the label; unlike changeAudibility, it does not
     * switch the stream.
     */
    fun setAudibility(audibility: VideoAudibilityUris?, audibilityLevel: Int) {
        mAudibility = audibility
        this.audibilityLevel = audibilityLevel
        mediaControlView?.setAudibilityLevel(audibilityLevel)
    }

    fun setCustomTitle(customView: View?) {
        customTitleView = customView
        mediaControlView?.setCustomView(customTitleView)
    }

    /***
     * 获取视频view在屏幕上的位置
     */
    private val locationOnView: IntArray
        get() {
            // Holds the x and y screen coordinates, recomputed on every access, which the dialogs
            // use to position themselves over the view.
            val location = IntArray(2)
            getLocationOnScreen(location)
            return location
        }

    fun setAllowControlView(allowControlView: Boolean) {
        mAllControlView = allowControlView
    }


    override fun onPreviousClick() {
        // Forwarded without the isCurrentMediaListener check that onNextClick applies.
        navigationCallback?.switchPrevious()
    }

    override fun onNextClick() {
        if (isCurrentMediaListener()) {
            navigationCallback?.switchNext()
        }
    }

    override fun onPlayOrPauseClick() {
        // navigationCallback is told before clickStartIcon toggles playback.
        navigationCallback?.playOrPauseClick()
        clickStartIcon()
    }


    override fun onNavigationClick() {
        navigationCallback?.switchNext()
    }


    override fun isLast(): Boolean {
        return navigationCallback?.isLast().valueTrue()
    }


    /**
     * Entering full screen hides the speed panel and moves its guide line; exiting full screen
     * also closes the quality dialog.
     */
    override fun afterEnterFullScreen() {
        speedView?.hideRootView()
        speedView?.updateGuideLine(true)
        playEndView?.enterFullScreen()
    }

    override fun afterExitFullScreen() {
        dismissAudibilityDialog()
        speedView?.hideRootView()
        speedView?.updateGuideLine(false)
        playEndView?.exitFullScreen()
    }

    override fun onPlayerStateChanged() {
        // Reads isPlaying straight from the manager instead of relying on mCurrentState.
        if (videoManager?.isPlaying == true) {
            playControlView?.setPlayerState(true)
        } else {
            playControlView?.setPlayerState(false)
        }
    }

    override fun showMobileNetworkAlert() {
        // In ralmeRen, once 4G video is allowed in preferences, no alert or toast is shown at
        // all.
        if (CAppProxy.isRalmeRen() && SharedPreferencesUtil.getBoolean(context, "isAllowVideo4G")) {
            return
        }
        // When data use was already allowed, only a toast appears. Otherwise the prompt is shown
        // and playback paused, but only while the app is in the foreground and this view is the
        // current media listener.
        if (ExoVideoManager.getInstance().isAllowFlow) {
            showFlowToast()
        } else {
            // 处于后台的时候=不展示
            if (PublicUtil.isAppOnForeground(context) && isCurrentMediaListener()) {
                showFlowView()
                onVideoPause()
            }
        }
    }

    override fun showFlowToast() {
        toastView?.show(R.string.tip_video_4g)
    }

    override fun hideMoblieNetworkAlert() {
        // Acts only while the flow view is still waiting for the user to confirm: it closes the
        // prompt and restarts playback if this view is current.
        flowView?.let {
            if (it.isWaitForUserConfirm) {
                dismissFlowView()
                if (isCurrentMediaListener()) {
                    clickStartIcon()
                }
            }
        }
    }


    fun setAllowPlayEndView(show: Boolean) {
        mAllowPlayEndView = show
    }

    private fun refreshTrick() {
        tricks?.let {
            // A trick at position 12 produces a marker at 12000 ms.
            val playeds: BooleanArray = BooleanArray(it.size)
            val positions: LongArray = LongArray(it.size)
            for (i in it.indices) {
                playeds[i] = it[i].played
                positions[i] = it[i].position * 1000
            }
            mediaControlView?.setExtraAdGroupMarkers(positions, playeds)
        }
    }

    /**
     * Example: a position of 12345 ms becomes second 12. While the shown trick's second still
     * matches, the panel's ignore flag, or failing that its joined flag, is cleared and the method
     * returns. This keeps several ticks in the same second from resetting the panel or showing it
     * again.
     */
    private fun listenerTrick(ms: Long) {
        val currentPosition = ms / 1000
        keyFrameView?.videoTrick?.let {
            if (it.position == currentPosition) {
                if (keyFrameView?.ignore == true) {
                    keyFrameView?.ignore = false
                } else {
                    if (keyFrameView?.joined == true) {
                        keyFrameView?.joined = false
                    }

                }
                return
            }
        }
        // Otherwise the panel is reset and the first unplayed trick at this second is shown;
        // played tricks at the same second are skipped.
        keyFrameView?.reset()
        this.tricks?.let {
            for (i in 0 until it.size) {
                if (it[i].position == currentPosition) {
                    if (!it[i].played) {
                        showTrickView(it[i], i)
                        break
                    }
                }
            }
        }
    }

    /**
     * Pauses playback, turns off controller auto-show until the user joins or skips, and closes
     * every dialog and the play-end panel so that only the prompt stays visible.
     */
    private fun showTrickView(videoTrick: VideoTrick, i: Int) {
        keyFrameView?.switchKeyFrame(videoTrick, i)
        keyFrameView?.showRootView()
        playerView?.setControllerAutoShow(false)
        onVideoPause()

        dismissBrightDialog()
        dismissAudibilityDialog()
        dismissSeekDialog()
        dismissVolumeDialog()
        dismissPlayEndView()
        mediaControlView?.hide()
    }

    /**
     * Lets subclasses stop the progress loop.
     */
    protected fun removeProgressAction() {
        removeCallbacks(updateProgressAction)
    }

    /**
     * Restarts the loop: it reports progress once and posts another tick only while playing.
     */
    protected fun resumeProgressAction() {
        updateProgress()
    }

    /**
     * Re-runs setUp with the local url and keeps the current title; playback restarts only if the
     * manager reports it was playing.
     */
    fun translateToLocalMode(localUrl: String) {
        setUp(localUrl, mTitle)
        videoManager?.let {
            if (it.isPlaying) {
                startPlayLogic()
            }
        }
    }

    override fun showPlayInBackAlert() {
        // Takes the fragment manager from the context, unwrapping one level of ContextThemeWrapper
        // or TintContextWrapper; if no FragmentActivity is found, no alert is shown.
        var fragmentManager: FragmentManager? = null
        if (context is FragmentActivity) {
            fragmentManager = (context as FragmentActivity).supportFragmentManager
        } else if (context is ContextThemeWrapper) {
            (context as ContextThemeWrapper).baseContext.let { baseContext ->
                if (baseContext is FragmentActivity) {
                    fragmentManager = baseContext.supportFragmentManager
                }
            }
        } else if (context is TintContextWrapper) {
            (context as TintContextWrapper).baseContext.let { baseContext ->
                if (baseContext is FragmentActivity) {
                    fragmentManager = baseContext.supportFragmentManager
                }
            }
        }
        fragmentManager?.let { fm ->
            backPlayAlertDialog?.dismiss()
            backPlayAlertDialog = CenterDialogFragment.newInstance(
                message = context.resources.getString(R.string.video_background_playing_alert),
                pTitle = context.resources.getString(R.string.dialog_i_know), needForceClick = true
            )
            // Auto-start is turned off while the alert is up. Confirming saves the
            // acknowledgement, turns auto-start back on and starts playback.
            setStartAfterPrepared(false)
            backPlayAlertDialog?.apply {
                setPositiveClick(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        VideoUtils.saveBackgroundPlayerAlert(true)
                        this@StandVideoView.setStartAfterPrepared(true)
                        this@StandVideoView.startDoPlay()
                    }
                })
                show(fm, "background_play_alert")
            }
        }
    }


    open fun videoEnterBackground() {
        // The lock is created once and reused on later calls; the title goes to the service as the
        // video_name extra.
        if (backgroundLock == null) {
            backgroundLock = BackgroundLock(context)
        }
        backgroundLock?.backgroundLock()
        val intent = Intent(context, VideoBackgroundService::class.java)
        intent.putExtra("video_name", mTitle)
        context.startService(intent)
    }

    open fun videoExitBackground() {
        // The lock is null if background mode was never entered, in which case only the service
        // stop runs.
        backgroundLock?.backgroundUnLock()
        context.stopService(Intent(context, VideoBackgroundService::class.java))
    }

}
