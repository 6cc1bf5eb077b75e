/*
 * Process-wide singleton that passes page lifecycle and fullscreen events to the current play
 * listener. On pause or stop, it decides whether playback moves to a background service held by a
 * BackgroundLock. Pages call the pre* methods from their own lifecycle callbacks. preOnResume ends
 * background playback, and preOnDestroy stops the service and then releases all videos.
 */
package com.huawei.common.library.videoplayer.manager

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.SimpleExoPlayer
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.library.videoplayer.contract.IPlayerManager
import com.huawei.common.library.videoplayer.listener.VideoPlayListener
import com.huawei.common.library.videoplayer.utils.VideoBackgroundService
import com.huawei.common.library.videoplayer.utils.VideoUtils
import com.huawei.common.utils.BackgroundLock
import com.huawei.common.utils.valueTrue
import kotlin.LazyThreadSafetyMode

class ExoVideoManager : BaseVideoManager() {
    companion object {
        /**
         * The lazy delegate gives this private property a generated getter, and the JvmName keeps
         * that getter from clashing with getInstance. SYNCHRONIZED means only one instance is
         * built, even on first access from several threads.
         */
        @get:JvmName("lazyInstance")
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ExoVideoManager()
        }
        fun getInstance(): ExoVideoManager {
            return instance
        }
    }

    var isAllowFlow = false

    override fun getMyPlayManager(): IPlayerManager {
        return ExoPlayerManager()
    }

    override fun getExoPlayer(): SimpleExoPlayer? {
        return playManager?.getExoPlayer()
    }

    /**
     * 处理视频 back
     */
    fun backFromWindowFull(context: Context): Boolean {
        var backFrom = false
        // The fullscreen state is judged by whether a view with FULLSCREEN_ID sits under the
        // activity's content root.
        val vp: ViewGroup = VideoUtils.scanForActivity(context).findViewById<View>(android.R.id.content) as ViewGroup
        val oldF: View? = vp.findViewById(FULLSCREEN_ID)
        if (oldF != null) {
            backFrom = true
            // Only in fullscreen is lastListener told, and true is returned so the caller can
            // treat the back press as handled.
            lastListener()?.onBackFullscreen()
        }
        return backFrom
    }

    /**
     * 点击全屏
     */
    fun changeFullScreen(context: Context) {
        val vp: ViewGroup = VideoUtils.scanForActivity(context)
            .findViewById<View>(android.R.id.content) as ViewGroup
        val oldF: View? = vp.findViewById(FULLSCREEN_ID)
        if (oldF != null) {
            // Exiting goes to lastListener, while entering goes to listener().
            lastListener()?.exitFullScreen()
        } else {
            listener()?.enterFullScreen()
        }
    }

    /**
     * 页面退到后台，调用该方法
     */
    fun onPause() {
        listener()?.onVideoPause()
    }

    /**
     * 页面打开前台，调用该方法
     */
    fun onResume() {
        listener()?.onVideoResume()
    }

    fun switchNext() {
        listener()?.onNextClick()
    }

    /**
     * The listener's answer is null when no listener is set, and valueTrue turns it into the
     * result.
     */
    fun isLast() = listener()?.isLast().valueTrue()

    fun preOnResume() {
        // If the background service is running, resuming stops it instead of calling onResume.
        if (isPlayingInBackground()) {
            videoStopPlayInBackground()
        } else {
            onResume()
        }
    }

    fun preOnPause() {
        if (shouldKeepPlayInBackground()) {
            videoStartPlayInBackground()
        } else {
            onPause()
        }
    }

    fun preOnStop() {
        // Unlike preOnPause, stopping also needs keepPlayOnBackground; otherwise it just pauses.
        if (keepPlayOnBackground && shouldKeepPlayInBackground()) {
            videoStartPlayInBackground()
        } else {
            onPause()
        }
    }

    /**
     * 关闭或退出页面，需要调用 release 方法。
     */
    fun preOnDestroy() {
        videoStopPlayInBackground()
        releaseAllVideos()
    }

    var backgroundLock : BackgroundLock? = null
    /**
     * 启动播放视频后台服务
     */
    fun videoStartPlayInBackground () {
        // The lock is built once and reused by later starts until videoStopPlayInBackground clears
        // it.
        if (backgroundLock == null) {
            backgroundLock = BackgroundLock(CAppProxy.application)
        }
        backgroundLock?.backgroundLock()
        val intent = Intent(CAppProxy.application, VideoBackgroundService::class.java)
        // The service gets the title, or an empty string when no listener is set.
        intent.putExtra("video_name", listener()?.mTitle ?: "")
        CAppProxy.application.startService(intent)
    }

    /**
     * 关闭播放视频后台服务
     */
    fun videoStopPlayInBackground () {
        CAppProxy.application.stopService(Intent(CAppProxy.application, VideoBackgroundService::class.java))
        backgroundLock?.backgroundUnLock()
        // Clearing the field makes the next start build a fresh lock.
        backgroundLock = null
    }

    fun detachPlayView() {
        // With no player, the view stops showing video; attachPlayView gives it the current player
        // again.
        listener()?.playerView?.player = null
    }

    fun attachPlayView() {
        listener()?.playerView?.player = getExoPlayer()
    }

}
