/*
 * Implements IPlayerManager by wrapping a single ExoVideoPlayer: initVideoPlayer creates it and
 * sets the data source, and every other call is forwarded to it. Until initVideoPlayer runs, each
 * call does nothing and queries return 0 or false.
 */
package com.huawei.common.library.videoplayer.manager

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.huawei.common.library.videoplayer.contract.IMediaPlayer
import com.huawei.common.library.videoplayer.contract.IPlayerManager
import com.huawei.common.library.videoplayer.player.ExoVideoPlayer

class ExoPlayerManager : IPlayerManager {
    private var mediaPlayer: ExoVideoPlayer? = null

    override fun getMediaPlayer(): IMediaPlayer? = mediaPlayer

    override fun getExoPlayer(): SimpleExoPlayer? = mediaPlayer?.mInternalPlayer

    /**
     * Replaces any existing player with a new one; BaseVideoManager releases the old manager
     * before calling this. A null URL leaves the new player with no data source.
     */
    override fun initVideoPlayer(context: Context?, videoUrl: String?, contentType: Int) {
        mediaPlayer = ExoVideoPlayer(context)
        videoUrl?.let {
            mediaPlayer?.setDataSource(Uri.parse(it), contentType)
        }
    }

    /**
     * Swaps the data source on the existing player, then calls changeAudiblity on it; a null URL
     * changes nothing.
     */
    override fun changeAudiblity(url: String?, contentType: Int) {
        url?.let {
            mediaPlayer?.setDataSource(Uri.parse(it), contentType)
            mediaPlayer?.changeAudiblity()
        }
    }

    override fun showDisplay(playerView: PlayerView?) {
        mediaPlayer?.setDisplay(playerView)
    }

    /**
     * Detaches the view before releasing the player.
     */
    override fun release() {
        mediaPlayer?.setDisplay(null)
        mediaPlayer?.release()
    }

    override fun setSpeed(speed: Float) {
        mediaPlayer?.setSpeed(speed)
    }

    override fun start() {
        mediaPlayer?.start()
    }

    override fun stop() {
        mediaPlayer?.stop()
    }

    override fun pause() {
        mediaPlayer?.pause()
    }

    override fun getVideoWidth(): Int = mediaPlayer?.getVideoWidth() ?: 0

    override fun getVideoHeight(): Int = mediaPlayer?.getVideoHeight() ?: 0

    override fun isPlaying(): Boolean = mediaPlayer?.isPlaying() ?: false

    override fun seekTo(time: Long) {
        mediaPlayer?.seekTo(time)
    }

    override fun getCurrentPosition(): Long = mediaPlayer?.currentPosition ?: 0

    override fun getDuration(): Long = mediaPlayer?.duration ?: 0
}
