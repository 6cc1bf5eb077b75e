/*
 * Provides the base FrameLayout for a video player view: it inflates a layout chosen by the
 * subclass, finds the player surface, cover image and control bar, and acts as the
 * VideoPlayListener for the playback manager returned by getVideoManager(). Playback starts with
 * setUp, which stores the url, title and type and resets the state. startPrepare then takes over
 * the manager's listener slot, requests audio focus, keeps the screen on and enters the preparing
 * state. The manager's onPrepared applies the speed and either starts or pauses. mCurrentState is
 * advanced through the subclass's setStateAndUi, and many callbacks act only while
 * isCurrentMediaListener shows this view still owns the manager. Completion, auto-completion and
 * error release the network subscription, and the two completion paths also give up audio focus
 * and the keep-screen-on flag.
 */
package com.huawei.common.library.videoplayer.view

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.exoplayer2.ExoPlaybackException
import com.huawei.common.base.R
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.library.listener.NetworkChangeReceiver
import com.huawei.common.library.videoplayer.contract.VideoViewBridge
import com.huawei.common.library.videoplayer.listener.VideoAllCallBack
import com.huawei.common.library.videoplayer.listener.VideoPlayListener
import com.huawei.common.library.videoplayer.utils.VideoSpeedManager
import com.huawei.common.library.videoplayer.utils.VideoUtils
import com.huawei.common.library.videoplayer.widget.ExoPlayerView
import com.huawei.common.library.videoplayer.widget.MediaControlView
import com.huawei.common.utils.image.GlideUtils
import com.huawei.common.utils.other.NetWorkUtils
import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.valueFalse
import io.reactivex.disposables.CompositeDisposable

/**
 *  VideoView基类
 *
 */
abstract class BaseVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), VideoPlayListener {

    /**
     * The state codes are not contiguous, since 3 and 4 are not used here, so range checks such as
     * isVideoViewPrepared (state >= 1) also count pause 5, auto-complete 6 and error 7.
     */
    companion object {
        // 当前状态为普通
        const val CURRENT_STATE_NORMAL = 0
        // 当前状态为准备中
        const val CURRENT_STATE_PREPAREING = 1
        //当前状态为播放中
        const val CURRENT_STATE_PLAYING = 2
        // 播放结束
        const val CURRENT_STATE_AUTO_COMPLETE = 6
        //暂停
        const val CURRENT_STATE_PAUSE = 5
        // 播放出错
        const val CURRENT_STATE_ERROR = 7

        // 是否是本地视频
        fun isLocalFile(url: String?): Boolean {
            // A null or empty url counts as not local, so the view treats it like a remote source.
            if (url.isNullOrEmpty()) {
                return false
            }
            return !url.startsWith("http") && !url.startsWith("rtmp")
        }
    }

    /**
     * initView sets this to the activity context when VideoUtils finds one, and to the view's own
     * context otherwise; the keep-screen-on code only acts when it is an Activity.
     */
    @JvmField protected var mContext: Context? = null
    // 播放器 View
    override var playerView: ExoPlayerView? = null
    // UI 控件
    var mediaControlView: MediaControlView? = null
    // 视频封面
    override var mCover: String? = null
    // 播放地址
    override var mUrl: String? = null
    // 当前是否显示全屏
    protected var mIfCurrentIsFullscreen = false
    // 当前界面播放状态
    protected var mCurrentState = -1
    /**
     * Cover image inside the player layout; setVideoCover fills it.
     */
    private var artWorkView: ImageView? = null
    // 屏幕长宽
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0
    // 视频播放类型
    protected var mContentType = 0
    // AudioManager
    private var mAudioManager: AudioManager? = null

    /**
     * Receives speed, completion, release and seek-to-last-position calls; most of them are sent
     * only while this view is the manager's listener.
     */
    protected var mVideoAllCallBack: VideoAllCallBack? = null

    // 视频标题
    override var mTitle: String? = null
    // 播放后台
    override var enableBackgroundPlay = false
    /**
     * When false, onPrepared leaves playback paused instead of starting it.
     */
    private var mStartAfterPrepared = true

    /**
     * Copied to the manager's playTag and playPosition on every startPrepare.
     */
    var mPlayTag: String = ""
    var mPlayPosition = -22

    var needAutoPlayAfterFragmentResume = false
    /**
     * When true and the state is pause, onVideoResume does nothing, so resuming cannot override a
     * pause the user chose.
     */
    var pauseForClick = false
    /**
     * Current playback rate; 1f is also the fallback when setSpeed receives null.
     */
    protected var mSpeed: Float = 1f

    /**
     * Created on first use. It holds the network-change subscriptions, and clear() empties it but
     * keeps it usable for later subscriptions.
     */
    protected val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Runs while the FrameLayout is still being constructed, so subclass overrides of initView or
     * initListener run before the subclass's own property initializers.
     */
    init {
        initView()
        initListener()
    }

    /**
     * Empty hook for subclasses to register listeners.
     */
    open fun initListener() {
    }

    /**
     * The mobile-data alert appears only for remote sources and only while this view owns the
     * manager.
     */
    private fun handleNetWorkMobile() {
        if (!isLocalVideoSource() && isCurrentMediaListener()) {
            showMobileNetworkAlert()
        }
    }

    /**
     * Switching to Wi-Fi hides the alert whether or not this view owns the manager.
     */
    private fun handleNetworkWifi() {
        hideMoblieNetworkAlert()
    }

    abstract fun hideMoblieNetworkAlert()
    abstract fun showMobileNetworkAlert()

    /**
     * Order matters: mContext is chosen before inflating, and views are looked up only after
     * inflation. The control bar is searched inside playerView, so it stays null when player_view
     * is absent.
     */
    open fun initView() {
        mContext = if (getActivityContext() != null) {
            getActivityContext()
        } else {
            context
        }
        // mContext cannot be null here, because it falls back to the view's non-null context.
        initInflate(mContext!!)
        playerView = findViewById(R.id.player_view)
        artWorkView = findViewById(R.id.exo_artwork)
        mediaControlView = playerView?.findViewById(R.id.exo_controller)
        mScreenWidth = mContext?.resources?.displayMetrics?.widthPixels ?: 0
        mScreenHeight = mContext?.resources?.displayMetrics?.heightPixels ?: 0
        mAudioManager = mContext?.applicationContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    private fun initInflate(context: Context) {
        inflate(context, getLayoutId(), this)
    }

    /**
     * The saved speed is used only when the speed switch is on. With the switch off, mSpeed
     * becomes 1.0f and the label reads "1.0X".
     */
    open fun initSpeed() {
        val context = context
        mSpeed = if (VideoSpeedManager.getSpeedSwitch(context)) {
            VideoSpeedManager.getPlaySpeed(context)
        } else {
            1.0f
        }

        val speedValue = "${mSpeed}X"
        mediaControlView?.updateSpeed(speedValue)
        setSpeed(mSpeed)
    }

    /**
     * 交互控制按钮的布局
     */
    abstract fun getLayoutId(): Int

    /**
     * Returns -1 before setUp has run; after that it returns whatever setStateAndUi or setUp last
     * stored.
     */
    fun getCurrentState(): Int = mCurrentState

    /**
     * Preparing 1, playing 2 and pause 5 give true; -1, normal 0, auto-complete 6 and error 7 give
     * false.
     */
    fun isInPlayingState(): Boolean {
        return mCurrentState >= 0 &&
                mCurrentState != CURRENT_STATE_NORMAL &&
                mCurrentState != CURRENT_STATE_AUTO_COMPLETE &&
                mCurrentState != CURRENT_STATE_ERROR
    }

    fun setVideoAllCallBack(gsyVideoAllCallBack: VideoAllCallBack?) {
        this.mVideoAllCallBack = gsyVideoAllCallBack
    }

    override fun onBuffering() {
    }

    fun setStartAfterPrepared(start: Boolean) {
        this.mStartAfterPrepared = start
    }

    /**
     * The callback receives the old speed before mSpeed is overwritten. With mSpeed 1.0 and speed
     * 1.5, it reports ("1.0", "1.5") and the manager is set to 1.5. A null speed is reported as
     * null and applied as 1f.
     */
    protected fun setSpeed(speed: Float?) {
        onSpeedChange(mSpeed.toString(), speed?.toString())
        mSpeed = speed ?: 1f
        getVideoManager()?.setSpeed(mSpeed)
    }

    private fun onSpeedChange(srcSpeed: String, dstSpeed: String?) {
        if (isCurrentMediaListener()) {
            mVideoAllCallBack?.onSpeedChange(srcSpeed, dstSpeed, getCurrentPositionWhenPlaying())
        }
    }

    /**
     * Prepare callbacks are ignored unless the state is preparing, so a late callback after a
     * reset or an error does not restart playback. The network subscription made here is cleared
     * again on completion, auto-completion or error.
     */
    override fun onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return
        playerView?.videoSurfaceView?.visibility = View.VISIBLE
        addNetWorkListener()
        initSpeed()
        if (!mStartAfterPrepared) { //prepare准备就绪后,不需要立即播放
            setStateAndUi(CURRENT_STATE_PAUSE)
            onVideoPause()
        } else {
            // Even when immediate start is wanted, the first-time background-play alert wins:
            // playback is paused and the alert is shown instead.
            if (shouldShowPlayInBackAlert()) {
                setStateAndUi(CURRENT_STATE_PAUSE)
                onVideoPause()
                showPlayInBackAlert()
            } else {
                startAfterPrepared()
            }
        }
    }

    /**
     * Negative positions are ignored, and exceptions from the manager are printed and swallowed.
     */
    open fun seekTo(position: Long) {
        if (position >= 0) {
            try {
                getVideoManager()?.seekTo(position)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onSeekComplete() {
    }

    fun setCoverUrl(coverUrl: String?) {
        mCover = coverUrl
    }

    /**
     * A null or empty url leaves both the image and mCover unchanged. The image loads only when an
     * Activity context can be found.
     */
    fun setVideoCover(imageUrl: String?) {
        artWorkView?.let {
            if (!imageUrl.isNullOrEmpty()) {
                it.scaleType = ImageView.ScaleType.FIT_CENTER
                this.mCover = imageUrl
                (getActivityContext() as Activity?)?.let { activity ->
                    GlideUtils.loadVideoBackgroundImage(activity, imageUrl, it)
                }
            }
        }
    }

    /**
     * An identity check: true only when the manager's current listener is this exact instance, and
     * false when there is no manager.
     */
    open fun isCurrentMediaListener(): Boolean {
        return getVideoManager()?.listener() === this
    }

    /**
     * Only stores fields and resets the state to normal; nothing plays yet, and the result is
     * always true.
     */
    open fun setUp(url: String?, title: String?, contentType: Int): Boolean {
        mUrl = url
        mCurrentState = CURRENT_STATE_NORMAL
        mTitle = title
        mContentType = contentType
        return true
    }

    abstract fun startPlayLogic()

    /**
     * The previous listener's onCompletion runs first, so that view resets its state and drops its
     * focus, screen flag and network subscription before this view takes the slot. If this view
     * was already the listener, its own onCompletion runs here.
     */
    protected fun startPrepare() {
        getVideoManager()?.listener()?.onCompletion()
        getVideoManager()?.setListener(this)
        getVideoManager()?.playTag = mPlayTag
        getVideoManager()?.playPosition = mPlayPosition
        mAudioManager?.requestAudioFocus(
            onAudioFocusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
        try {
            if (mContext is Activity) {
                (mContext as Activity).window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        getVideoManager()?.prepare(mUrl, mContentType)
        // The preparing state has to be in place for onPrepared to act, because onPrepared ignores
        // every other state.
        setStateAndUi(CURRENT_STATE_PREPAREING)
        mVideoAllCallBack?.seekToLastPosition()
    }

    /**
     * setStateAndUi comes after start, so if start throws, the state stays unchanged and the
     * exception is only printed.
     */
    open fun startAfterPrepared() {
        try {
            getVideoManager()?.start()
            setStateAndUi(CURRENT_STATE_PLAYING)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Transient loss pauses only if this view owns the manager, permanent loss posts a pause, and
     * the duck and gain hooks are empty by default. This property is initialized after the init
     * block, but it is first used in startPrepare.
     */
    private val onAudioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    onLossTransientAudio()
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    onLossTransientCanDuck()
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    onLossAudio()
                }
                AudioManager.AUDIOFOCUS_GAIN -> {
                    onGankAudio()
                }
            }
        }
    }

    protected open fun onLossTransientCanDuck() {

    }

    protected open fun onGankAudio() {

    }

    private fun setDisplay() {
        getVideoManager()?.setDisplay(playerView)
    }

    /**
     * Shows a network toast when offline; otherwise shows a playback-failure toast and logs the
     * url and exception. In both cases the surface is hidden and the network subscription is
     * cleared.
     */
    override fun onError(error: ExoPlaybackException?) {
        setStateAndUi(CURRENT_STATE_ERROR)
        playerView?.videoSurfaceView?.visibility = View.GONE
        if (!NetWorkUtils.isNetworkConnected(context)) {
            ToastUtils.toastShort(context, context?.resources?.getString(R.string.network_content_fail))
        } else {
            ToastUtils.toastShort(context, context.getString(R.string.video_play_failed))
            CAppProxy.getEnvironment().logE("url: $mUrl, exception: ${error?.toString() ?: ""}")
        }
        releaseNetWorkListener()
    }

    /**
     * Relayout happens only when both dimensions are known; onCompletion resets them to 0, so
     * stale sizes are skipped.
     */
    override fun onVideoSizeChanged() {
        val videoWidth = getVideoManager()?.currentVideoWidth ?: 0
        val videoHeight = getVideoManager()?.currentVideoHeight ?: 0
        if (videoWidth != 0 && videoHeight != 0) {
            playerView?.requestLayout()
        }
    }

    override fun onCompletion() {
        if (isCurrentMediaListener()) {
            // Example: a position of 60000 with a duration of 60000 reports completed = true,
            // while 30000 reports false.
            val completed = getCurrentPositionWhenPlaying() >= getDuration()
            mVideoAllCallBack?.onVideoComplete(completed, getCurrentPositionWhenPlaying())
        }
        setStateAndUi(CURRENT_STATE_NORMAL)
        // The manager's current and last listeners are cleared only outside fullscreen.
        if (!mIfCurrentIsFullscreen) {
            getVideoManager()?.setListener(null)
            getVideoManager()?.setLastListener(null)
        }
        // Zeroed so that onVideoSizeChanged skips layout until the next video reports its size.
        getVideoManager()?.currentVideoWidth = 0
        getVideoManager()?.currentVideoHeight = 0
        mAudioManager?.abandonAudioFocus(onAudioFocusChangeListener)
        try {
            if (mContext is Activity) {
                (mContext as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        releaseNetWorkListener()
    }

    override fun onInfo(what: Int, extra: Int) {
    }

    /**
     * Unlike onCompletion, this keeps the current listener, clears only the last listener outside
     * fullscreen, and sends nothing to mVideoAllCallBack.
     */
    override fun onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE)
        if (!mIfCurrentIsFullscreen) {
            getVideoManager()?.setLastListener(null)
        }
        mAudioManager?.abandonAudioFocus(onAudioFocusChangeListener)
        try {
            if (mContext is Activity) {
                (mContext as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        releaseNetWorkListener()
    }

    /**
     * Forwarded only while this view owns the manager.
     */
    override fun onViewReleased() {
        if (isCurrentMediaListener()) {
            mVideoAllCallBack?.onViewReleased()
        }
    }

    protected abstract fun releaseVideos()

    /**
     * JvmName keeps this getter's JVM signature from clashing with the explicit
     * getCurrentPositionWhenPlaying() function; duration and videoManager use the same pattern.
     */
    @get:JvmName("currentPositionWhenPlayingProperty")
    val currentPositionWhenPlaying: Long get() = getCurrentPositionWhenPlaying()

    /**
     * Returns 0 when this view does not own the manager, when the manager gives null, or when
     * reading the position throws.
     */
    fun getCurrentPositionWhenPlaying(): Long {
        var position: Long = 0
        if (isCurrentMediaListener()) {
            try {
                position = getVideoManager()?.currentPosition ?: position
            } catch (e: Exception) {
                e.printStackTrace()
                return position
            }
        }
        return position
    }

    @get:JvmName("durationProperty")
    val duration: Long get() = getDuration()

    /**
     * Returns -1 when there is no manager.
     */
    fun getDuration(): Long {
        return getVideoManager()?.duration ?: -1
    }

    val isLandScape: Boolean get() {
        return mIfCurrentIsFullscreen
    }

    /**
     * Both the global setting and enableBackgroundPlay must be on. The result is true only when
     * this view owns the manager and the isPlaying check passes, and in that case the state is
     * also set to playing.
     */
    override fun isPlayingInBackground(): Boolean {
        if (!VideoUtils.readSettingBackgroundVideoPlay()) {
            return false
        }
        if (!enableBackgroundPlay) {
            return false
        }
        if (isCurrentMediaListener()) {
            if (getVideoManager()?.isPlaying.valueFalse()) {
                setStateAndUi(CURRENT_STATE_PLAYING)
                return true
            }
        }
        return false
    }

    /**
     * Unlike isPlayingInBackground, this returns true whenever this view owns the manager; the
     * state is set to playing only when the isPlaying check passes.
     */
    override fun shouldKeepPlayInBackground(): Boolean {
        if (!VideoUtils.readSettingBackgroundVideoPlay()) {
            return false
        }
        if (!enableBackgroundPlay) {
            return false
        }
        if (isCurrentMediaListener()) {
            if (getVideoManager()?.isPlaying.valueFalse()) {
                setStateAndUi(CURRENT_STATE_PLAYING)
            }
            return true
        }
        return false
    }

    /**
     * Every call adds one more subscription until releaseNetWorkListener clears them all. Only
     * network-change events with Int content are handled, and states other than mobile and Wi-Fi
     * are ignored.
     */
    protected fun addNetWorkListener() {
        compositeDisposable.add(
            CommonRxBus.getInstance().toObserverable().subscribe { event ->
                if (event.code == CommonActionType.RXBUS_EVENT_NETWORK_CHANGE && event.content is Int) {
                    when (event.content as Int) {
                        NetworkChangeReceiver.NETWORK_STATE_MOBILE -> {
                            handleNetWorkMobile()
                        }
                        NetworkChangeReceiver.NETWORK_STATE_WIFI -> {
                            handleNetworkWifi()
                        }
                    }
                }
            }
        )
    }

    /**
     * True once setUp has stored a non-empty url.
     */
    fun isSetup(): Boolean = !mUrl.isNullOrEmpty()

    /**
     * 判断是否进行了 "开启iLearningX 允许4G用视频" 设置
     */
    fun isRalmeRenSwitch(): Boolean = CAppProxy.isRalmeRen() && SharedPreferencesUtil.getBoolean(context,
            "isAllowVideo4G")

    /**
     * 判断是否本地视频
     */
    protected fun isLocalVideoSource(): Boolean {
        return isLocalFile(mUrl)
    }

    /**
     * clear() disposes the current subscriptions but leaves the container reusable, so the next
     * onPrepared can subscribe again.
     */
    protected fun releaseNetWorkListener() {
        compositeDisposable.clear()
    }

    /**
     * Counts every state from preparing upward, including pause, auto-complete and error.
     */
    open fun isVideoViewPrepared(): Boolean = mCurrentState >= CURRENT_STATE_PREPAREING

    /**
     * Pauses only when the manager reports playing, so an already paused view keeps its state;
     * exceptions are swallowed.
     */
    override fun onVideoPause() {
        try {
            if (getVideoManager()?.isPlaying == true) {
                setStateAndUi(CURRENT_STATE_PAUSE)
                getVideoManager()?.pause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the pause onto the main looper instead of calling it directly, and unlike transient
     * loss it does not check ownership first.
     */
    protected open fun onLossAudio() {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post(object : Runnable {
            override fun run() {
                onVideoPause()
            }
        })
    }

    /**
     * Pauses only if this view owns the manager; exceptions are printed and swallowed.
     */
    protected open fun onLossTransientAudio() {
        try {
            if (isCurrentMediaListener()) {
                onVideoPause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onVideoResume() {
        onVideoResume(true)
    }

    protected abstract fun setStateAndUi(state: Int)
    abstract fun showPlayInBackAlert()
    abstract fun getVideoManager(): VideoViewBridge?
    @get:JvmName("videoManagerProperty")
    val videoManager: VideoViewBridge? get() = getVideoManager()

    protected abstract fun backFromFull(context: Context?): Boolean

    override fun onVideoResume(seek: Boolean) {
        // A pause the user made by clicking is kept, and the background-play alert takes priority
        // over resuming.
        if (pauseForClick && mCurrentState == CURRENT_STATE_PAUSE) return
        if (shouldShowPlayInBackAlert()) {
            showPlayInBackAlert()
        } else {
            startDoPlay()
        }
    }

    /**
     * Acts only in the pause state. It restarts the manager, sets the state to playing and
     * requests transient audio focus again.
     */
    protected fun startDoPlay() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            try {
                getVideoManager()?.start()
                setStateAndUi(CURRENT_STATE_PLAYING)
                mAudioManager?.requestAudioFocus(
                    onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The alert is needed only once the view is prepared, outside ralmeRen, with the
     * background-play setting on, with background play enabled, and if the alert has not already
     * been shown.
     */
    protected fun shouldShowPlayInBackAlert(): Boolean = when {
        !isVideoViewPrepared() -> {
            false
        }
        CAppProxy.isRalmeRen() -> {
            false
        }
        !VideoUtils.readSettingBackgroundVideoPlay() -> {
            false
        }
        !enableBackgroundPlay -> {
            false
        }
        VideoUtils.isBackgroundPlayerAlertAlreadyShowed() -> {
            false
        }
        else -> {
            true
        }
    }

    /**
     * Delegates to VideoUtils, which may return null; callers then fall back to the view's context
     * or skip the Activity-only work.
     */
    protected fun getActivityContext(): Context? {
        return VideoUtils.getActivityContext(context)
    }
}
