/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the IMediaPlayer contract and forwards player events
 * to one IMediaStatusListener. Callers first call setDataSource, which stores the URI string and
 * builds a MediaSource through ExoHelper, and may call setDisplay with a PlayerView. prepareAsync
 * then posts the player's creation to the main looper, and the posted block reads that source and
 * view. Until that block runs, mInternalPlayer is null and the control methods do nothing. The
 * class registers itself as listener and analytics listener, turns state changes into onPrepared,
 * onBuffering and onCompletion calls, and records the video size for getVideoWidth and
 * getVideoHeight.
 */
package com.huawei.common.library.videoplayer.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.ui.PlayerView
import com.huawei.common.library.videoplayer.contract.IMediaPlayer
import com.huawei.common.library.videoplayer.listener.IMediaStatusListener
import com.huawei.common.library.videoplayer.utils.EventLogger
import com.huawei.common.library.videoplayer.utils.ExoHelper

class ExoVideoPlayer @JvmOverloads constructor(context: Context?) : IMediaPlayer,
    Player.EventListener, AnalyticsListener {
    /**
     * Holds the application context, not the caller's context. The posted prepare block
     * dereferences it with !!, so the constructor needs a non-null context before any prepare.
     */
    protected var mAppContext: Context?
    var mInternalPlayer: SimpleExoPlayer?
    protected var mEventLogger: EventLogger? = null
    protected var mMediaSource: MediaSource? = null
    protected var mDataSource: String? = null
    protected var mPlayerView: PlayerView? = null
    protected var mSpeedPlaybackParameters: PlaybackParameters? = null
    /**
     * Taken once from ExoHelper.getInstance in init and used only to turn a URI and content type
     * into a MediaSource.
     */
    protected var mExoHelper: ExoHelper?
    protected var lastReportedPlaybackState: Int
    protected var isLastReportedPlayWhenReady: Boolean = false
    /**
     * Starts true and is set true again by every prepareAsyncInternal, so the first READY state
     * after a prepare is reported as onPrepared.
     */
    protected var isPreparing: Boolean = true
    /**
     * Updated by onVideoSizeChanged and set back to 0 by reset, so both sizes read 0 before the
     * first size event.
     */
    protected var mVideoWidth = 0
    protected var mVideoHeight = 0
    private var mMediaStatusListener: IMediaStatusListener? = null
    /**
     * A generation counter. prepareAsyncInternal captures a new value, and reset and release bump
     * it, so a prepare block posted earlier sees a mismatch and skips creating a player.
     */
    private var mPrepareToken = 0
    override fun setDisplay(playerView: PlayerView?) {
        mPlayerView = playerView
    }

    override fun setDataSource(uri: Uri, contentType: Int) {
        mDataSource = uri.toString()
        mMediaSource = mExoHelper?.getMediaSource(uri, contentType)
    }

    override fun setScreenOnWhilePlaying(setScreeenOn: Boolean) {}
    override fun prepareAsync() {
        // This only rejects a player that already exists. A second call made before the posted
        // block runs still passes, because mInternalPlayer is assigned later on the main looper.
        check(mInternalPlayer == null) { "can't prepare a prepared player" }
        prepareAsyncInternal()
    }

    override fun start() {
        if (mInternalPlayer != null) {
            mInternalPlayer?.setPlayWhenReady(true)
        }
    }

    override fun stop() {
        if (mInternalPlayer != null) {
            mInternalPlayer?.release()
            mInternalPlayer = null
        }
    }

    override fun pause() {
        if (mInternalPlayer != null) {
            mInternalPlayer?.setPlayWhenReady(false)
        }
    }

    override fun getVideoWidth(): Int {
        return mVideoWidth
    }

    override fun getVideoHeight(): Int {
        return mVideoHeight
    }

    override fun isPlaying(): Boolean {
        if (mInternalPlayer == null) {
            return false
        }
        // isPlaying is true only when the state is READY or BUFFERING and playWhenReady is set.
        // For example, a READY player that is paused returns false.
        val internalState =
            if (mInternalPlayer != null) mInternalPlayer?.getPlaybackState() else null
        // Only a ready or buffering player can be playing, and only when it is set to play
        return if (internalState != null && internalState == Player.STATE_READY || internalState != null && internalState == Player.STATE_BUFFERING) {
            if (mInternalPlayer != null) mInternalPlayer?.getPlayWhenReady()?:false else false
        } else false
    }

    override fun seekTo(position: Long) {
        if (mInternalPlayer != null) {
            mInternalPlayer?.seekTo(position)
        }
    }

    override fun setSpeed(speed: Float) {
        if (mInternalPlayer != null) {
            // The second argument keeps pitch at 1, so only the speed changes.
            mInternalPlayer?.setPlaybackParameters(PlaybackParameters(speed, 1f))
        }
    }

    override val currentPosition: Long
        get() = if (mInternalPlayer != null) mInternalPlayer!!.getCurrentPosition() else 0
    override val duration: Long
        get() = if (mInternalPlayer != null) mInternalPlayer!!.getDuration() else 0

    override fun release() {
        mPrepareToken++
        if (mInternalPlayer != null) {
            // reset bumps mPrepareToken again, so release advances the counter twice.
            reset()
            mEventLogger = null
        }
    }

    override fun reset() {
        mPrepareToken++
        if (mInternalPlayer != null) {
            if (mInternalPlayer != null) {
                mInternalPlayer?.release()
            }
            mInternalPlayer = null
        }
        // mMediaSource is not cleared here, so a later prepare without a new setDataSource uses
        // the previous source.
        mPlayerView = null
        mDataSource = null
        mVideoHeight = 0
        mVideoWidth = 0
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        if (mInternalPlayer != null) {
            // ExoPlayer has one volume, so the two channels are averaged. For example, 0.2 and 0.8
            // give 0.5.
            mInternalPlayer!!.setVolume((leftVolume + rightVolume) / 2)
        }
    }

    /**
     * 设置媒体状态的监听事件
     */
    override fun setMediaStatusListener(mediaStatusListener: IMediaStatusListener) {
        mMediaStatusListener = mediaStatusListener
    }

    /**
     * 切换音频或者播放速度后需要重新定位进行播放
     */
    fun changeAudiblity() {
        var seekMs: Long = 0
        seekMs = currentPosition
        if (mInternalPlayer != null) {
            mInternalPlayer?.seekTo(seekMs)
        }

        // Preparing with resetPosition and resetState both false keeps the position from the seek
        // above. mMediaSource must have been set, or the !! throws.
        if (mInternalPlayer != null) mInternalPlayer!!.prepare(mMediaSource!!, false, false)
    }

    protected fun prepareAsyncInternal() {
        isPreparing = true
        // For example, if the token becomes 1 here and reset runs before the block, the counter is
        // 2, the block sees 1 != 2 and returns without building a player.
        val token = ++mPrepareToken
        // Posting to the main looper means the player is built and the listeners are attached on
        // the main thread.
        Handler(Looper.getMainLooper()).post(Runnable {
            if (token != mPrepareToken) return@Runnable
            val trackSelectionFactory: ExoTrackSelection.Factory =
                AdaptiveTrackSelection.Factory()
            val trackSelector = DefaultTrackSelector(trackSelectionFactory)
            mEventLogger = EventLogger(trackSelector)

//Create a player instance.
            val renderersFactory: RenderersFactory = DefaultRenderersFactory(mAppContext!!)
            mInternalPlayer = SimpleExoPlayer.Builder(mAppContext!!,
                renderersFactory)
                .setTrackSelector(trackSelector).build()
            mInternalPlayer?.addListener(this)
            if (mInternalPlayer != null) {
                mInternalPlayer!!.addAnalyticsListener(this)
                // EventLogger is added as a plain player listener, while this class is also added
                // as an analytics listener to receive onVideoSizeChanged.
                mInternalPlayer!!.addListener(mEventLogger!!)
            }
            // Any stored speed parameters are applied to the new player before it is prepared.
            if (mSpeedPlaybackParameters != null) {
                mInternalPlayer?.setPlaybackParameters(mSpeedPlaybackParameters!!)
            }
            if (mPlayerView != null) {
                mPlayerView?.setPlayer(mInternalPlayer)
            }
            mInternalPlayer?.prepare(mMediaSource!!)
            // Prepared paused, so playback begins only when start sets playWhenReady to true.
            mInternalPlayer?.setPlayWhenReady(false)
        })
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Only reacts when the playWhenReady and state pair differs from the last one seen. For
        // example, repeated BUFFERING reports with the same flag trigger onBuffering only once.
        if (isLastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            // onPrepared fires on the first READY only. isPreparing is set again by each prepare, so
            // it fires at most once per prepare.
            if (isPreparing) {
                if (playbackState == Player.STATE_READY) {
                    if (mMediaStatusListener != null) {
                        mMediaStatusListener!!.onPrepared()
                    }
                    isPreparing = false
                }
            }
            when (playbackState) {
                Player.STATE_READY -> {
                }
                Player.STATE_BUFFERING -> {
                    if (mMediaStatusListener != null) {
                        mMediaStatusListener!!.onBuffering()
                    }
                }
                Player.STATE_ENDED -> {
                    if (mMediaStatusListener != null) {
                        mMediaStatusListener!!.onCompletion()
                    }
                }
                Player.STATE_IDLE -> {
                }
                else -> {
                }
            }
        }
        // The pair is stored even when nothing changed, and onPlayerStateChanged below is
        // forwarded for every callback, deduplicated or not.
        isLastReportedPlayWhenReady = playWhenReady
        lastReportedPlaybackState = playbackState
        if (mMediaStatusListener != null) {
            mMediaStatusListener!!.onPlayerStateChanged()
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        if (mMediaStatusListener != null) {
            mMediaStatusListener!!.onError(error)
        }
    }

    override fun onSeekProcessed() {
        if (mMediaStatusListener != null) {
            mMediaStatusListener!!.onSeekComplete()
        }
    }

    override fun onVideoSizeChanged(
        eventTime: AnalyticsListener.EventTime,
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float,
    ) {
        mVideoWidth = width
        mVideoHeight = height
        if (mMediaStatusListener != null) {
            // The size is forwarded with fixed 1 and 1 as the last two arguments, whatever
            // pixelWidthHeightRatio the player reports.
            mMediaStatusListener!!.onVideoSizeChanged(width, height, 1, 1)
        }
    }

    init {
        mExoHelper = ExoHelper.getInstance(context)
        mInternalPlayer = null
        mAppContext = context?.applicationContext
        isLastReportedPlayWhenReady = false
        // Matches the state of a player that has not been created yet, so a first IDLE report with
        // playWhenReady false is treated as no change.
        lastReportedPlaybackState = Player.STATE_IDLE
    }
}
