package com.huawei.common.library.videoplayer.contract

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.huawei.common.library.videoplayer.listener.VideoPlayListener

interface VideoViewBridge {

  /**
   * The getters return non-null while the setters accept null, so implementations decide what to
   * return after a clear.
   */
  fun listener(): VideoPlayListener

  fun lastListener(): VideoPlayListener

  fun setLastListener(current: VideoPlayListener?)

  fun setListener(current: VideoPlayListener?)

  fun onAppBackground()

  fun onAppForeground()

  fun onAppScreenOn()

  fun onAppScreenOff()

  fun getKeepPlayOnBackground(): Boolean

  fun pause()

  fun stop()

  fun start()

  fun prepare(url: String?, contentType:Int)

  fun seekTo(time: Long)

  fun releaseMediaPlayer()

  fun setDisplay(surface: PlayerView?)
  fun changeAudiblity(url: String, contentType:Int)

  fun getPlayTag(): String

  fun setPlayTag(tag: String)

  fun getPlayPosition(): Int

  fun setPlayPosition(position: Int)

  /**
   * May be null, so callers must check it before use; getExoPlayer is nullable too.
   */
  fun getPlayManager(): IPlayerManager?

  fun setPlayManager(playManager: IPlayerManager)

  fun getExoPlayer(): SimpleExoPlayer?
  fun getDuration(): Long
  fun getCurrentVideoWidth(): Int
  fun getCurrentVideoHeight(): Int
  fun setCurrentVideoWidth(videoWidth: Int)
  fun setCurrentVideoHeight(videoHeight: Int)
  fun getCurrentPosition():Long
  fun getVideoWidth(): Int
  fun getVideoHeight(): Int
  fun isPlaying():Boolean
  fun setSpeed(speed: Float)
}
