package com.huawei.common.library.videoplayer.contract

import android.net.Uri
import com.google.android.exoplayer2.ui.PlayerView
import com.huawei.common.library.videoplayer.listener.IMediaStatusListener

/**
 * A media player the video manager drives: a data source is set, prepared asynchronously, then
 * controlled; state changes go to the one IMediaStatusListener.
 */
interface IMediaPlayer {

    fun setDisplay(playerView: PlayerView?)

    fun setDataSource(uri: Uri, contentType: Int)

    fun setScreenOnWhilePlaying(setScreeenOn: Boolean)

    fun prepareAsync()

    fun start()

    fun stop()

    fun pause()

    fun release()

    fun reset()

    fun getVideoWidth(): Int

    fun getVideoHeight(): Int

    fun isPlaying(): Boolean

    fun seekTo(position: Long)

    fun setSpeed(speed: Float)

    val currentPosition: Long

    val duration: Long

    fun setVolume(leftVolume: Float, rightVolume: Float)

    fun setMediaStatusListener(mediaStatusListener: IMediaStatusListener)
}
