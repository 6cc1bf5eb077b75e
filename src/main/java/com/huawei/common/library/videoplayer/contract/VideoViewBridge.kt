/*
 * Bridge contract between a video view and the playback layer. It holds the current and last
 * VideoPlayListener and a replaceable IPlayerManager. It takes prepare, start, pause, seek, speed
 * and release commands and app background, foreground and screen on/off events. A play tag and
 * position mark the active item, and size, duration, position and playing state are read back.
 */
package com.huawei.common.library.videoplayer.contract

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.huawei.common.library.videoplayer.listener.VideoPlayListener

interface VideoViewBridge {

  fun listener(): VideoPlayListener?

  fun lastListener(): VideoPlayListener?

  fun setLastListener(current: VideoPlayListener?)

  fun setListener(current: VideoPlayListener?)

  fun onAppBackground()

  fun onAppForeground()

  fun onAppScreenOn()

  fun onAppScreenOff()

  val keepPlayOnBackground: Boolean

  fun pause()

  fun stop()

  fun start()

  fun prepare(url: String?, contentType:Int)

  fun seekTo(time: Long)

  fun releaseMediaPlayer()

  fun setDisplay(surface: PlayerView?)
  fun changeAudiblity(url: String?, contentType:Int)

  var playTag: String

  var playPosition: Int

  var playManager: IPlayerManager?

  fun getExoPlayer(): SimpleExoPlayer?
  val duration: Long
  var currentVideoWidth: Int
  var currentVideoHeight: Int
  val currentPosition: Long
  val videoWidth: Int
  val videoHeight: Int
  val isPlaying: Boolean
  fun setSpeed(speed: Float)
}
