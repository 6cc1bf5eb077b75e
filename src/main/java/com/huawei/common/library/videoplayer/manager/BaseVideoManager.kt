/*
 * Bridges a player manager and a view listener. On prepare it builds a fresh player, registers
 * itself as that player's media status listener, and forwards each player event to a listener that
 * it holds weakly. Subclasses supply the concrete IPlayerManager through getMyPlayManager, which
 * is called again for every URL that is prepared. Playback queries return zero or false until a
 * manager exists. The app background and screen-lock flags decide keepPlayOnBackground.
 */
package com.huawei.common.library.videoplayer.manager

import android.content.Context

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ui.PlayerView
import com.huawei.common.base.R
import com.huawei.common.library.audio.playback.ExoPlayback
import com.huawei.common.library.videoplayer.contract.IPlayerManager
import com.huawei.common.library.videoplayer.contract.VideoViewBridge
import com.huawei.common.library.videoplayer.listener.IMediaStatusListener
import com.huawei.common.library.videoplayer.listener.VideoPlayListener
import com.huawei.common.library.videoplayer.utils.VideoUtils
import com.huawei.common.utils.valueFalse

import java.lang.ref.WeakReference

abstract class BaseVideoManager : IMediaStatusListener, VideoViewBridge {

    /**
     * Held weakly, so the manager does not keep a listener alive; listener() returns null once the
     * listener is collected.
     */
    private var listener: WeakReference<VideoPlayListener>? = null
    private var lastListener: WeakReference<VideoPlayListener>? = null

    /**
     * Set by the app lifecycle callbacks below; if either flag is true, keepPlayOnBackground is
     * true.
     */
    private var appEnterBackground = false
    private var appEnterLockScreen = false

    /**
     * Cached from the last size-change event and reset to 0 in initVideo, whereas videoWidth asks
     * the live player.
     */
    override var currentVideoWidth: Int = 0
    override val videoWidth: Int
        get() = playManager?.getVideoWidth() ?: 0

    override var currentVideoHeight: Int = 0
    override val videoHeight: Int
        get() = playManager?.getVideoHeight() ?: 0

    override var playManager: IPlayerManager? = null

    /**
     * The setter stores only the application context, so the manager never holds an Activity.
     */
    private var context: Context? = null
        set(value) {
            field = value?.applicationContext
        }
    override var playTag: String = ""
    /**
     * releaseMediaPlayer restores this same value together with an empty playTag.
     */
    override var playPosition: Int = -22
    override val isPlaying: Boolean
        get() = playManager?.isPlaying() ?: false

    override val currentPosition: Long
        get() = playManager?.getCurrentPosition() ?: 0

    override val duration: Long
        get() = playManager?.getDuration() ?: 0

    override val keepPlayOnBackground: Boolean
        get() = appEnterBackground || appEnterLockScreen

    protected abstract fun getMyPlayManager(): IPlayerManager

    override fun onPrepared() {
        listener()?.onPrepared()
    }

    /**
     * Player completion reaches the listener as auto completion; the plain onCompletion is sent
     * only from releaseAllVideos.
     */
    override fun onCompletion() {
        listener()?.onAutoCompletion()
    }

    override fun onBuffering() {
        listener()?.onBuffering()
    }

    override fun onSeekComplete() {
        listener()?.onSeekComplete()
    }

    override fun onError(e: ExoPlaybackException) {
        listener()?.onError(e)
    }

    override fun onInfo(what: Int, extra: Int) {}

    /**
     * Forwards the event first, then runs the notification check, which returns early when the
     * background-play setting is off.
     */
    override fun onPlayerStateChanged() {
        listener()?.onPlayerStateChanged()
        toggleNotification()
    }

    /**
     * The sample aspect ratio arguments are ignored; only the width and height are stored before
     * the listener is told.
     */
    override fun onVideoSizeChanged(width: Int, height: Int, sar_num: Int, sar_den: Int) {
        currentVideoWidth = width
        currentVideoHeight = height
        listener()?.onVideoSizeChanged()
    }

    override fun listener(): VideoPlayListener? {
        return listener?.get()
    }

    override fun lastListener(): VideoPlayListener? {
        return lastListener?.get()
    }

    override fun setListener(listener: VideoPlayListener?) {
        this.listener = if (listener == null) null else WeakReference(listener)
    }

    override fun setLastListener(lastListener: VideoPlayListener?) {
        this.lastListener = if (lastListener == null) null else WeakReference(lastListener)
    }

    /**
     * A null or empty URL is ignored, and any current player is left untouched.
     */
    override fun prepare(url: String?, contentType: Int) {
        url ?: return
        if (url.isEmpty()) return

        initVideo(url, contentType)
    }

    /**
     * The old player is released before a new one replaces it. The view is attached and this
     * manager is registered before prepareAsync, so events from preparing reach this manager.
     */
    private fun initVideo(url: String, contentType: Int) {
        currentVideoWidth = 0
        currentVideoHeight = 0
        if (playManager != null) {
            playManager?.release()
        }

        playManager = getMyPlayManager()
        playManager?.initVideoPlayer(context, url, contentType)
        playManager?.showDisplay(listener()?.playerView)
        playManager?.getMediaPlayer()?.setMediaStatusListener(this)
        playManager?.getMediaPlayer()?.prepareAsync()
    }

    override fun changeAudiblity(url: String?, contentType: Int) {
        playManager?.changeAudiblity(url, contentType)
    }

    fun initContext(context: Context) {
        this.context = context.applicationContext
    }

    override fun releaseMediaPlayer() {
        playTag = ""
        playPosition = -22
        playManager?.release()
    }

    override fun setDisplay(playerView: PlayerView?) {
        playManager?.showDisplay(playerView)
    }

    override fun setSpeed(speed: Float) {
        playManager?.setSpeed(speed)
    }

    /**
     * Stops the shared ExoPlayback audio instance first, so starting a video halts any audio
     * playing through it.
     */
    override fun start() {
        ExoPlayback.getInstance().stop(true)
        playManager?.start()
    }

    override fun stop() {
        playManager?.stop()
    }

    override fun pause() {
        playManager?.pause()
    }

    override fun seekTo(time: Long) {
        playManager?.seekTo(time)
    }

    override fun onAppBackground() {
        appEnterBackground = true
        toggleNotification()
    }

    override fun onAppForeground() {
        appEnterBackground = false
        toggleNotification()
    }

    /**
     * Screen on and off only change the flag; unlike the background callbacks, they do not run the
     * notification check.
     */
    override fun onAppScreenOff() {
        appEnterLockScreen = true
    }

    override fun onAppScreenOn() {
        appEnterLockScreen = false
    }

    /**
     * Notifies the listener of release and completion, then resets playTag and playPosition and
     * releases the player.
     */
    fun releaseAllVideos() {
        listener()?.onViewReleased()
        listener()?.onCompletion()
        releaseMediaPlayer()
    }

    private fun toggleNotification() {
        if (!VideoUtils.readSettingBackgroundVideoPlay()) return
        if (listener() != null && listener()?.enableBackgroundPlay.valueFalse()) {
        }

    }

    /**
     * Returns false when the background-play setting is off or no listener has been set; otherwise
     * the result comes from isPlaying via valueFalse.
     */
    fun isPlayingInBackground(): Boolean {
        if (!VideoUtils.readSettingBackgroundVideoPlay()) return false
        return if (listener != null) isPlaying.valueFalse() else false
    }

    /**
     * Applies the same check as isPlayingInBackground.
     */
    fun shouldKeepPlayInBackground(): Boolean {
        if (!VideoUtils.readSettingBackgroundVideoPlay()) return false
        return if (listener != null) isPlaying.valueFalse() else false
    }

    companion object {
        val SMALL_ID = R.id.small_id
        val FULLSCREEN_ID = R.id.full_id
    }

}
