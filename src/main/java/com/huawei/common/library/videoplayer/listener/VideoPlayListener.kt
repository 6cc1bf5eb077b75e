/*
 * Declares the receiver that a video manager forwards player events to. It extends the
 * control-view clicks with hooks for lifecycle, errors, video size, full screen and background
 * play. It also carries state about the current video: the target ExoPlayerView, title, cover and
 * URL, and whether background play is enabled.
 */
package com.huawei.common.library.videoplayer.listener

import com.google.android.exoplayer2.ExoPlaybackException
import com.huawei.common.library.videoplayer.widget.ExoPlayerView

/**
 * 封装播放器回调(监听函数转发处理类)
 *
 */
interface VideoPlayListener : IControlViewListener {

    /**
     * BaseVideoManager reads this in its notification check once the background-play setting is
     * on.
     */
    var enableBackgroundPlay: Boolean

    /**
     * 视频加载失败
     */
    fun onError(e: ExoPlaybackException?)

    /**
     * 准备完成
     */
    fun onPrepared()

    /**
     * 播放暂停
     */
    fun onVideoPause()

    /**
     * 播放恢复
     */
    fun onVideoResume()

    /**
     * 播放恢复
     */
    fun onVideoResume(seek: Boolean)

    /**
     * 播放缓冲
     */
    fun onBuffering()

    /**
     * BaseVideoManager calls this on every player state change, before it runs its own
     * notification check.
     */
    fun onPlayerStateChanged()

    /**
     * 播放完成
     */
    fun onCompletion()

    /**
     * 播放自动连播完成
     */
    fun onAutoCompletion()

    /**
     * 拖动完成
     */
    fun onSeekComplete()

    /**
     * 返回全屏
     */
    fun onBackFullscreen()

    /**
     * 视频释放回调
     */
    fun onViewReleased()

    /**
     * 视频大小变化回调
     */
    fun onVideoSizeChanged()

    fun onInfo(what: Int, extra: Int)

    fun enterFullScreen()

    fun exitFullScreen()

    fun changOrientation()

    fun isPlayingInBackground(): Boolean

    fun shouldKeepPlayInBackground(): Boolean

    /**
     * 当前控制的播放器视图
     */
    var playerView: ExoPlayerView?

    /**
     * 视频标题
     */
    var mTitle: String?

    /**
     * 视频封面
     */
    var mCover: String?
    /**
     * 视频链接
     */
    var mUrl: String?

    /**
     * 是否为最后一个视频
     */
    fun isLast(): Boolean
}
