package com.huawei.common.library.videoplayer.listener

import com.google.android.exoplayer2.ExoPlaybackException

/**
 * Status events of an IMediaPlayer.
 */
interface IMediaStatusListener {

    fun onPrepared()

    /**
     * Playback reached the end of the media.
     */
    fun onCompletion()

    fun onBuffering()

    fun onSeekComplete()

    fun onError(e: ExoPlaybackException)

    fun onInfo(what: Int, extra: Int)

    /**
     * Sent on every player state event, after the specific callbacks above.
     */
    fun onPlayerStateChanged()

    fun onVideoSizeChanged(width: Int, height: Int, sar_num: Int, sar_den: Int)
}
