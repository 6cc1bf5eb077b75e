/*
 * Shows the current audio as a floating overlay window, with a rotating round cover, play/pause
 * and close buttons and a progress bar. On construction it inflates its layout, connects to
 * MusicPlayService through a MediaBrowserCompat and starts a one-second progress timer. The
 * controller callback sends metadata, session events and playback states into refresh methods,
 * which drive the cover spin, the timer and adding or removing the view with WindowManager. The
 * expand/collapse, alpha and edge-snap animators and the drag gesture all change the shared
 * windowParams, and they push it with updateViewLayout only while addedInWindowManager is true.
 * The owner must call onViewDestroy to disconnect the browser and stop the timer.
 */
package com.huawei.common.library.audio.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import androidx.cardview.widget.CardView

import com.huawei.common.base.R
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.library.audio.MusicPlayService
import com.huawei.common.library.audio.playback.ExoPlayback
import com.huawei.common.utils.ActivityLifecycleHandler
import com.huawei.common.utils.image.GlideUtils
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.layout_audio_floating_view.view.*

/**
 * 语音悬浮窗
 */
class AudioFloatingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    // Called after an outside touch has collapsed the view and snapped it to an edge; while null,
    // nothing extra runs.
    private var onTouchOutside: (() -> Unit?)? = null
    // Spins the cover from 0 to 359 degrees every 10 s, repeating forever with a linear
    // interpolator, so the speed stays at about 36 degrees per second. Because it is lazy, it is
    // built on first use, after the layout that holds img_media_cover has been inflated.
    private val rotateAnimation: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(
            img_media_cover,
            "rotation",
            0f, (360 - 1).toFloat()
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {

                }
            })
            this.duration = 10000
            this.repeatCount = ObjectAnimator.INFINITE
            this.repeatMode = ObjectAnimator.RESTART
            interpolator = LinearInterpolator()
        }
    }
    internal val windowManager: WindowManager by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
    // Guards every addView, removeView and updateViewLayout call here, because updating or
    // removing a view the WindowManager does not hold throws.
    private var addedInWindowManager = false
    // Target state, flipped as soon as an animation starts rather than when it ends;
    // isCardExpanded reads the real card width instead.
    @Volatile private var isExpand = false
    // Starts as STATE_ERROR, so canNotAudioFloatingShow refuses to show the view until a playing,
    // paused or buffering state arrives.
    @Volatile private var audioPlaybackState = PlaybackStateCompat.STATE_ERROR
    // Top-start gravity makes x and y plain pixel offsets from the top-left corner of the screen,
    // and every drag, snap and resize here edits these fields.
    internal val windowParams: WindowManager.LayoutParams by lazy {
        WindowManager.LayoutParams().apply {
            this.width = WindowManager.LayoutParams.WRAP_CONTENT
            this.height = WindowManager.LayoutParams.WRAP_CONTENT
            format = PixelFormat.RGBA_8888
            //允许点击悬浮窗时，不影响其他应用的事件
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    //点击悬浮窗外部，不会拦截事件
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    //接收悬浮窗外部的点击事件
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            gravity = Gravity.START or Gravity.TOP
            // TYPE_APPLICATION_OVERLAY is required for app overlays from Android O; older releases
            // use TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            this.x = 0
            // Starts near the bottom-left corner. For example, with a screen height of 2000 px and
            // dp_64 at 168 px, y = 2000 − 336 = 1664.
            this.y = metrics.heightPixels - (context.resources.getDimensionPixelOffset(R.dimen.dp_64) * 2)
        }
    }
    // Card width when the buttons are shown; the window is set to this plus mPadding.
    private val expandWidth: Int by lazy {
        context.resources.getDimensionPixelSize(R.dimen.audio_floating_width)
    }
    // Card width when only the cover is shown; isCardExpanded also uses it as its threshold.
    private val collapseWidth: Int by lazy {
        context.resources.getDimensionPixelSize(R.dimen.audio_floating_width_collapsed)
    }
    // Extra window width beyond the card, twice dp_8, added whenever the window width is set from
    // a card width.
    private val mPadding: Int by lazy {
        context.resources.getDimensionPixelSize(R.dimen.dp_8) * 2
    }
    private val hideAlpha = 0.0f
    private val showAlpha = 1.0f


    private val mMediaControllerCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            super.onMetadataChanged(metadata)
            refreshMediaMetadata(metadata)
        }

        override fun onSessionEvent(event: String?, extras: Bundle?) {
            super.onSessionEvent(event, extras)
            when (event) {
                //收到duration变更
                "duration_ready" -> {
                    // The session sends this event once the player knows the duration, so the bar
                    // maximum is read again from ExoPlayback; all other events are ignored.
                    setProgressBarMax(ExoPlayback.getInstance().duration)
                }
                else -> {
                }
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)
            refreshPlayBackState(state)
        }
    }

    private fun setViewExpandImmediate() {
        if (!isExpand) {
            //当前状态设置为展开
            val cardView = findViewById<CardView>(R.id.audio_card_view)
            cardView.layoutParams.apply {
                width = expandWidth
            }.also {
                cardView.layoutParams = it
            }
            setViewAlpha(showAlpha)
            isExpand = true
        }
    }

    // Reuses the shared animators with new ranges: the buttons fade from 0 to 1 while the card
    // grows from collapseWidth to expandWidth. Any running width animation is cancelled first.
    // isExpand is set at once, so a second call during the animation does nothing.
    internal fun setViewExpand() {
        if (!isExpand) {
            if (expandCollapseAnimator.isRunning) expandCollapseAnimator.cancel()
            alphaAnimator.setFloatValues(hideAlpha, showAlpha)
            expandCollapseAnimator.setIntValues(collapseWidth, expandWidth)
            AnimatorSet().apply {
                this.playTogether(alphaAnimator, expandCollapseAnimator)
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                        // The window is widened before the card grows, so the growing card is not
                        // clipped by a window that is still narrow.
                        if (addedInWindowManager) {
                            windowParams.width = expandWidth + mPadding
                            windowManager.updateViewLayout(this@AudioFloatingView, windowParams)
                        }
                    }
                })
            }.start()
            isExpand = true
        }
    }

    // Compares the laid-out card width, so a card midway through either animation (for example 250
    // px against a collapsed 150 px) already counts as expanded.
    internal fun isCardExpanded(): Boolean {
        return findViewById<CardView>(R.id.audio_card_view).width > collapseWidth
    }

    // Snaps the card and the window to the collapsed width with no animation and hides the buttons
    // at once; the drag and the snap animator call it on every frame, and it does nothing when the
    // view is already collapsed.
    internal fun setViewCollapsedImmediate() {
        if (isExpand) {
            //当前状态设置为收起
            val cardView = findViewById<CardView>(R.id.audio_card_view)
            cardView.layoutParams.apply {
                width = collapseWidth
            }.also {
                cardView.layoutParams = it
            }
            if (addedInWindowManager) {
                windowParams.width = collapseWidth + mPadding
                windowManager.updateViewLayout(this@AudioFloatingView, windowParams)
            }
            setViewAlpha(hideAlpha)
            isExpand = false
        }
    }

    // Runs the same paired animation in reverse: the buttons fade from 1 to 0 while the card
    // shrinks to collapseWidth. Unlike setViewExpand, it does not cancel a running width animation
    // first.
    internal fun setViewCollapsed() {
        if (isExpand) {
            alphaAnimator.setFloatValues(showAlpha, hideAlpha)
            expandCollapseAnimator.setIntValues(expandWidth, collapseWidth)
            AnimatorSet().apply {
                this.playTogether(alphaAnimator, expandCollapseAnimator)
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The window is narrowed only after the card has finished shrinking, so
                        // the card is never clipped while it animates.
                        if (addedInWindowManager) {
                            windowParams.width = collapseWidth + mPadding
                            windowManager.updateViewLayout(this@AudioFloatingView, windowParams)
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }

                })
            }.start()
            isExpand = false
        }
    }

    // Only the two buttons fade; the cover and the progress bar stay fully visible in both states.
    internal fun setViewAlpha(alpha: Float) {
        img_floating_play_or_stop?.apply { this.alpha = alpha }
        img_floating_close?.apply { this.alpha = alpha }
    }

    // The layout must be inflated before listeners are attached to its views, and the browser
    // connection and timer come after that, so their callbacks find the views in place.
    private fun init(context: Context) {
        setViews(context)
        setListeners()
        onViewCreated()
        initData()
    }

    private fun initData() {

    }

    private fun setViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_audio_floating_view, this)
    }

    // Close stops playback through the controller and removes the window. Play/pause toggles the
    // state. A tap on the cover is ignored while the width animates; otherwise it collapses an
    // expanded card and opens the player page, or expands a collapsed one.
    private fun setListeners() {
        img_floating_close.setOnClickListener {
            mMediaController?.transportControls?.stop()
            detachFromWindow()
        }
        img_floating_play_or_stop.setOnClickListener {
            setPlayerState()
        }
        flt_audio_cover.setOnClickListener {
            if (expandCollapseAnimator.isRunning) return@setOnClickListener
            if (isCardExpanded()) {
                //当前状态展开
                //设置状态转换至收起
                setViewCollapsed()
                val view = findViewById<CardView>(R.id.audio_card_view)
                // After collapsing, the window also slides to whichever edge the card is nearer
                // to.
                closeAfterOpenAudioPlayingPage(view)
                it.postDelayed({
                    // The custom command is sent 300 ms later, while the 400 ms collapse animation
                    // is still running; nothing is sent if the controller is not connected yet.
                    mMediaController?.sendCommand("command_show_media_play_ui", null, null)
                }, 300)

            } else {
                setViewExpand()
            }
        }
    }

    // Converts milliseconds to whole seconds (185900 ms gives 185) so it matches setProgress; a
    // null duration falls back to 100.
    private fun setProgressBarMax(m: Long?) {
        if (audio_progress_bar != null) {
            audio_progress_bar.max = m?.div(1000)?.toInt() ?: 100
        }
    }

    // Uses the same millisecond-to-second division as the maximum, for example 61500 ms gives 61;
    // null gives 0.
    private fun setProgress(m: Long?) {
        if (audio_progress_bar != null) {
            audio_progress_bar.progress = m?.div(1000)?.toInt() ?: 0
        }
    }

    // When run is true, a paused spin resumes from its current angle instead of jumping back to 0,
    // and a spin that was never started begins. When run is false, the spin pauses and keeps its
    // angle.
    private fun setCoverRoteAnimation(run: Boolean) {
        if (img_media_cover != null) {
            if (run) {
                //0 -359
                if (rotateAnimation.isPaused) rotateAnimation.resume() else if (!rotateAnimation.isRunning) rotateAnimation.start()
            } else {
                rotateAnimation.pause()
            }
        }
    }

    // A null path shows the placeholder. Otherwise the path goes through
    // CAppProxy.environment.getImageUrl and is loaded as a circular image.
    private fun loadCover(urlOrNull: String?) {
        if (urlOrNull == null) img_media_cover.setImageResource(R.drawable.icon_placeholder_cover)
        urlOrNull?.let {
            GlideUtils.loadCircleImage(CAppProxy.environment.getImageUrl(it), img_media_cover)
        }
    }

    private fun loadCover(resId: Int) {
        img_media_cover.setImageResource(resId)
    }

    // A true value shows the playing icon and a false value shows the paused icon; buffering
    // passes true.
    private fun setPlayerStatus(playing: Boolean) {
        if (img_floating_play_or_stop != null) {
            img_floating_play_or_stop.setImageResource(if (playing) R.drawable.ic_audio_floating_play_playing else R.drawable.ic_audio_floating_play_pause)
        }
    }

    // Returns true when the view must not be shown. The foreground and permission checks only
    // block showing. The no-playback, whitelisted-activity and no-activity cases also remove a
    // view that is already shown. A top activity that is an AudioFloatingDispatcher decides with
    // shouldFloatingVisible.
    private fun canNotAudioFloatingShow(): Boolean {
        //悬浮窗显示终止条件 1 app不在前台
        if (!ActivityLifecycleHandler.appOnForeground()) return true
        //悬浮窗显示终止条件 2 用户没有授权悬浮窗权限
        if (!AudioFloatingViewManager.checkFloatWindowPermission(context)) return true
        //悬浮窗显示终止条件 3 当前没有在播放音频
        if (!listOf(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_BUFFERING).contains(audioPlaybackState)) {
            detachFromWindow()
            return true
        }
        val currentActivityName = ActivityLifecycleHandler.foregroundActivityName()
        //悬浮窗显示终止条件 4 当前没有activity
        if (currentActivityName.isNotEmpty()) {
            //悬浮窗显示终止条件 5 当前栈顶在白名单内
            if (AudioFloatingViewManager.activityInWhiteList(currentActivityName)) {
                detachFromWindow()
                return true
            } else {
                // Any exception while checking the current activity counts as allowed to show.
                return ActivityLifecycleHandler.curActivity.runCatching {
                    //悬浮窗显示终止条件 6 当前栈顶界面实现了AudioFloatingDispatcher且不需要显示悬浮窗
                    if (this is AudioFloatingDispatcher) !shouldFloatingVisible() else false
                }.getOrDefault(false)
            }
        }
        // Reached only when there is no foreground activity name.
        detachFromWindow()
        return true
    }

    // Checks the conditions first. Then it sets the window layout params and posts the SHOW event
    // before addView. The flag is set right after, so repeated calls from each state change never
    // add the view twice.
    fun attach2Window() {
        if (canNotAudioFloatingShow()) return
        if (!addedInWindowManager) {
            this.layoutParams = windowParams
            CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_AUDIO_FLOATING_VIEW_SHOW))
            windowManager.addView(this, windowParams);addedInWindowManager = true
        }
    }

    // Posts the HIDE event before removing the view, and does nothing when the view is not added.
    fun detachFromWindow() {
        if (addedInWindowManager) {
            CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_AUDIO_FLOATING_VIEW_HIDE))
            windowManager.removeView(this)
            addedInWindowManager = false
        }
    }

    fun isViewInWindowManager() = addedInWindowManager
    //生命周期
    /**
     * 初始化View
     * 连接MediaBrowerCompat
     */
    private fun onViewCreated() {
        // Runs once, from the constructor through init.
        bindMediaBrowser(context)
        startProgressBarScheduler()
    }


    /**
     * onDetachedFromWindow需手动调用
     */
    fun onViewDestroy() {
        // Does not remove the view from WindowManager; detachFromWindow is separate.
        disconnectMediaBrowser()
        stopProgressBarScheduler()
    }

    // The 0-to-0 range only holds a place; callers set the real range before each run. Each frame
    // sets the card width. When the window sits on the right half, x is set to screenWidth − value
    // so the right edge stays put. For example, with a 1080 px screen and a value of 300, x
    // becomes 780.
    internal val expandCollapseAnimator: ValueAnimator by lazy {
        ValueAnimator.ofInt(0, 0).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 400L
            addUpdateListener {
                val value = it.animatedValue as Int
                findViewById<CardView>(R.id.audio_card_view)?.apply {
                    this.layoutParams = this.layoutParams.apply {
                        width = value
                    }
                }
                if (windowParams.x > screenWidth / 2) {
                    windowParams.x = screenWidth - value
                    if (addedInWindowManager) windowManager.updateViewLayout(this@AudioFloatingView, windowParams)
                }
            }
        }
    }
    // Takes 150 ms, so the buttons have faded in or out well before the 400 ms width change ends.
    private val alphaAnimator: ValueAnimator by lazy {
        ValueAnimator.ofFloat(0f, 0f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 150
            addUpdateListener {
                val value = it.animatedValue as Float
                setViewAlpha(value)
            }
        }
    }
    // Slides the window's x to an edge. The range taken when the animator is created is replaced
    // by setIntValues before every start. If the current gesture was a drag, each frame also
    // collapses the view at once.
    private val weltAnimator: ValueAnimator by lazy {
        ValueAnimator.ofInt(windowParams.x, 0).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 150
            addUpdateListener {
                val value = it.animatedValue as Int
                windowParams.x = value
                if (addedInWindowManager) {
                    windowManager.updateViewLayout(this@AudioFloatingView, windowParams)
                }
                if (hasMoved) setViewCollapsedImmediate()
            }
        }
    }

    // Reuses an existing browser and connects only when it is not connected. onConnected builds
    // the controller from the session token, registers the callback, and then loads the progress,
    // metadata and state, so the view matches playback before any change event arrives. A
    // RemoteException is only printed.
    private fun bindMediaBrowser(context: Context) {
        mMediaBrowserCompat = mMediaBrowserCompat ?: MediaBrowserCompat(
                context, ComponentName(context, MusicPlayService::class.java),
                object : MediaBrowserCompat.ConnectionCallback() {
                    override fun onConnected() {
                        try {
                            mMediaController = MediaControllerCompat(context, mMediaBrowserCompat!!.sessionToken)
                            mMediaController?.registerCallback(mMediaControllerCallback)
                            setProgressBarMax(ExoPlayback.getInstance().duration)
                            setProgress(ExoPlayback.getInstance().currentStreamPosition)
                            refreshMediaMetadata(mMediaController?.metadata)
                            refreshPlayBackState(mMediaController?.playbackState)
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                }, null)

        if (mMediaBrowserCompat?.isConnected == false) {
            mMediaBrowserCompat?.connect()
        }
    }

    // Unregisters the callback; mMediaController keeps its last value.
    private fun disconnectMediaBrowser() {
        mMediaBrowserCompat?.disconnect()
        mMediaController?.unregisterCallback(mMediaControllerCallback)
    }

    // Does nothing until the controller has a state. Buffering or playing pauses playback, and
    // none, stopped or paused starts it; every other state, such as error, is ignored.
    private fun setPlayerState() {
        val stateCompat = mMediaController?.playbackState ?: return
        if (stateCompat.state == PlaybackStateCompat.STATE_BUFFERING || stateCompat.state == PlaybackStateCompat.STATE_PLAYING) {
            mMediaController?.transportControls?.pause()
        } else if (stateCompat.state == PlaybackStateCompat.STATE_NONE || stateCompat.state == PlaybackStateCompat.STATE_STOPPED || stateCompat.state == PlaybackStateCompat.STATE_PAUSED) {
            mMediaController?.transportControls?.play()
        }
    }

    // Null metadata is ignored. A writer of "early_bus" shows a bundled icon; otherwise the artist
    // field is used as the cover image path.
    private fun refreshMediaMetadata(metadata: MediaMetadataCompat?) {
        metadata?.let { md ->
            val writer = md.getString(MediaMetadataCompat.METADATA_KEY_WRITER)
            val artist = md.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
            if ("early_bus" == writer) {
                loadCover(R.drawable.ic_bus_circle)
            } else {
                loadCover(artist)
            }
        }
    }

    private fun refreshPlayBackState(state: PlaybackStateCompat?) {
        // Stored before any attach2Window call below, because canNotAudioFloatingShow reads this
        // field; a null state is stored as STATE_ERROR.
        audioPlaybackState = state?.state ?: PlaybackStateCompat.STATE_ERROR
        Log.i("AudioFloatingView", "state:$state")
        setProgressBarMax(ExoPlayback.getInstance().duration)
        when (state?.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                setCoverRoteAnimation(true)
                startProgressBarScheduler()
                setPlayerStatus(true)
                attach2Window()
            }
            // Buffering stops the timer and the spin but keeps the playing icon, so the button
            // still offers pause.
            PlaybackStateCompat.STATE_BUFFERING -> {
                stopProgressBarScheduler()
                setCoverRoteAnimation(false)
                setPlayerStatus(true)
                attach2Window()
            }
            PlaybackStateCompat.STATE_PAUSED -> {
                setCoverRoteAnimation(false)
                setPlayerStatus(false)
                attach2Window()
            }
            PlaybackStateCompat.STATE_STOPPED -> {
                setProgress(0)
                setCoverRoteAnimation(false)
                setPlayerStatus(false)
                attach2Window()
            }
            // Skipping, fast-forwarding and rewinding leave everything unchanged, and so do states
            // not listed here.
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {
            }
            PlaybackStateCompat.STATE_FAST_FORWARDING -> {
            }
            PlaybackStateCompat.STATE_REWINDING -> {
            }
            // Error resets the progress and removes the window but leaves the button icon as it
            // was.
            PlaybackStateCompat.STATE_ERROR -> {
                setProgress(0)
                stopProgressBarScheduler()
                setCoverRoteAnimation(false)
                detachFromWindow()
            }
            PlaybackStateCompat.STATE_NONE -> {
                setCoverRoteAnimation(false)
                setPlayerStatus(false)
                detachFromWindow()
            }
        }
    }

    /**
     * 进度条更新时间间隔定时器Disposable
     */
    private var progressBarSchedulerDisposable: Disposable? = null
    /**
     * 进度条Scheduler 更新进度间隔
     * stopProgressBarScheduler() 终止进度条更新
     */
    private fun startProgressBarScheduler() {
        // Any earlier timer is stopped first, so the start at construction and the start on every
        // PLAYING state never leave two timers running.
        stopProgressBarScheduler()
        // Ticks every 1000 ms; observeOn delivers each tick on the main thread, which is where the
        // progress bar is updated.
        progressBarSchedulerDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { setProgress(ExoPlayback.getInstance().currentStreamPosition) }
    }
    /**
     * 终止进度条Scheduler
     */
    private fun stopProgressBarScheduler() = progressBarSchedulerDisposable?.run { dispose() }

    // Returns the pair [max, progress] in seconds, with 100 and 0 when the bar is missing.
    fun progressValue() = intArrayOf(audio_progress_bar?.max ?: 100, audio_progress_bar?.progress ?: 0)


    // Gates drag handling in both dispatchTouchEvent and onScroll.
    private var enableDrag = true
    // Reset on each down and set on the first scroll. While true, dispatchTouchEvent consumes the
    // rest of the gesture, so child click listeners do not fire after a drag, and the snap
    // animator collapses the view.
    private var hasMoved = false
    private var mMediaBrowserCompat: MediaBrowserCompat? = null
    private var mMediaController: MediaControllerCompat? = null
    private var gestureDetector: GestureDetector = GestureDetector(context, GestureListener())

    // FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE for touches anywhere else; such a touch
    // collapses the view, snaps it to an edge and calls onTouchOutside. All other events go
    // through the gesture detector. Because onDown returns false, a plain tap still reaches the
    // children.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        Log.i("MotionEvent", "action: ${ev?.action}")
        if (ev?.action == MotionEvent.ACTION_OUTSIDE) {
            //点击悬浮窗外部时收起并贴边
            setViewCollapsed()
            closeAfterOpenAudioPlayingPage(findViewById<CardView>(R.id.audio_card_view))
            onTouchOutside?.let { it() }
            return super.dispatchTouchEvent(ev)
        }
        if (enableDrag) {
            val handledByGesture = gestureDetector.onTouchEvent(ev)
            when (ev?.action) {
                // Runs on every up or cancel, taps included, so each release also slides the
                // window to the nearer edge.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onActionUp(ev!!, context.resources.displayMetrics.widthPixels, width)
            }
            if (handledByGesture || hasMoved) return true
        }
        return super.dispatchTouchEvent(ev)
    }

    // Hook that receives the move deltas, the screen size and the live window params; only the x
    // and width of the params it returns are used, to move the clamp bounds in onActionMove.
    var onWindowMove: ((deltaX: Float, deltaY: Float, screenWidth: Int, screenHeight: Int, layoutParams: WindowManager.LayoutParams) -> WindowManager.LayoutParams)? =
            null

    // Picks the edge by where the finger is lifted, not by the window position. For example, with
    // a 1080 px screen and a 200 px view, lifting at 700 targets x 880, and lifting at 400 targets
    // x 0.
    private fun onActionUp(event: MotionEvent, screenWidth: Int, width: Int) {
        val x = event.rawX
        weltAnimator.setIntValues(windowParams.x, if (x.toInt() > screenWidth / 2) screenWidth - width else 0)
        weltAnimator.start()
    }

    // Picks the edge by the card's on-screen left x and targets a right x of screenWidth minus the
    // card width. For example, a 150 px card at 900 on a 1080 px screen slides to 930.
    internal fun closeAfterOpenAudioPlayingPage(view: View) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        weltAnimator.setIntValues(
            windowParams.x, if (location[0] > context.resources.displayMetrics.widthPixels / 2) context.resources.displayMetrics.widthPixels - view.width else 0
        )
        weltAnimator.start()
    }

    // Read from the current display metrics on every access, so a rotated screen is picked up.
    private val screenWidth: Int
        get() {
            val dm = context.resources.displayMetrics
            return dm.widthPixels
        }

    private val screenHeight: Int
        get() {
            val dm = context.resources.displayMetrics
            return dm.heightPixels
        }

    fun getFloatingViewPointInWindow() = Point(windowParams.x, windowParams.y)

    // Current cover angle in degrees, between 0 and 359.
    fun getCoverRotateAnimationValue(): Float {
        return rotateAnimation.animatedValue as Float
    }

    // Placed after all the property initializers above it, because Kotlin runs initializers and
    // init blocks in declaration order. Declared earlier, mMediaBrowserCompat would be reset to
    // null after bindMediaBrowser, and gestureDetector would not exist yet.
    init {
        init(context)
    }


    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        //gesture
        private var lastTouchX = 0
        /**
         * Raw screen coordinates of the previous touch, used to work out each move delta.
         */
        private var lastTouchY = 0
        /**
         * Returning false lets the down event reach the child views, so their clicks still work;
         * the detector still reports scrolls.
         */
        override fun onDown(e: MotionEvent): Boolean {
            Log.i("GestureListener", "onDown")
            onActionDown(e)
            return false
        }

        /**
         * Ignores distanceX and distanceY and tracks the delta from its own last position instead.
         */
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (enableDrag) {
                onActionMove(e2)
                return true
            }
            return false
        }

        private fun onActionDown(event: MotionEvent) {
            hasMoved = false
            lastTouchX = event.rawX.toInt()
            lastTouchY = event.rawY.toInt()
        }

        /**
         * Moves the window by the finger delta since the last event. It then clamps x to the range
         * from adjustLeft to adjustRight and y to the range from 0 to screenHeight minus height,
         * updates the window and collapses it.
         */
        private fun onActionMove(event: MotionEvent) {
            Log.i("GestureListener", "onActionMove")
            hasMoved = true
            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            val deltaX = x - this.lastTouchX
            val deltaY = y - this.lastTouchY
            // This is the same object as windowParams, so the edits below change the real window
            // params.
            var layoutParams = windowParams
            layoutParams.x += deltaX
            layoutParams.y += deltaY
            var adjustLeft = 0
            var adjustRight = screenWidth - width
            val adjustBottom = screenHeight - height
            val adjustedLayoutParams = onWindowMove?.invoke(deltaX.toFloat(), deltaY.toFloat(), screenWidth, screenHeight, layoutParams)
            // A returned x to the left of the current one moves the left bound to returned width −
            // half the current width. One to the right moves the right bound to screenWidth −
            // (half the current width + returned width); for example, 1080 − (100 + 50) = 930.
            if (adjustedLayoutParams != null) {
                if (adjustedLayoutParams.x < layoutParams.x) {
                    adjustLeft = adjustedLayoutParams.width - layoutParams.width / 2
                } else if (adjustedLayoutParams.x > layoutParams.x) {
                    adjustRight = screenWidth - (layoutParams.width / 2 + adjustedLayoutParams.width)
                }
            }
            if (layoutParams.x < adjustLeft) {
                layoutParams.x = adjustLeft
            }
            if (layoutParams.x > adjustRight) {
                layoutParams.x = adjustRight
            }
            // With a 2000 px screen and a 180 px tall view, y stays between 0 and 1820.
            if (layoutParams.y < 0) {
                layoutParams.y = 0
            }
            if (layoutParams.y > adjustBottom) {
                layoutParams.y = adjustBottom
            }

            if (addedInWindowManager) {
                windowManager.updateViewLayout(this@AudioFloatingView, windowParams)
            }

            // Collapses on every drag step, so the view stays narrow while it is being moved.
            setViewCollapsedImmediate()
            // Stored only after the move, so each delta is measured from the previous event and
            // not from the first down.
            lastTouchX = x
            lastTouchY = y
        }
    }

}
