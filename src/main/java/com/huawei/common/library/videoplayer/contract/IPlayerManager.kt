/*
 * Abstraction over a media player that is set up from a URL and content type, shown in an
 * ExoPlayer PlayerView and driven by start, pause, seek, speed, stop and release. It reports
 * duration, position and video size, and exposes the underlying SimpleExoPlayer or IMediaPlayer.
 */
package com.huawei.common.library.videoplayer.contract

import android.content.Context

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

interface IPlayerManager {

  fun showDisplay(view: PlayerView?)

  fun seekTo(time: Long)

  fun setSpeed(speed: Float)

  fun initVideoPlayer(context: Context?, url: String?, contentType:Int)

  fun isPlaying(): Boolean

  fun pause()

  fun start()

  fun stop()

  fun release()

  fun changeAudiblity(url: String?, contentType:Int)

  fun getMediaPlayer(): IMediaPlayer?
  fun getExoPlayer(): SimpleExoPlayer?
  fun getDuration(): Long
  fun getCurrentPosition(): Long
  fun getVideoWidth(): Int
  fun getVideoHeight(): Int
}
