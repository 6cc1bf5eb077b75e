/*
 * Plays a course video stored on the device by reusing the base unit video fragment and trimming
 * its top bar: the download and audio controls are hidden, and taps on the menu and back buttons
 * go to the hosting activity when it implements View.OnClickListener. Playback starts through the
 * base local-play path and then startPlayOnBackground. On resume the player is told to start as
 * soon as it is prepared, and on pause it is told not to. Whether next-video navigation shows is
 * set from hasNextVideo when the views are built, and can be changed later through
 * updateNextState.
 */
package com.huawei.common.business.offline.video

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.huawei.common.library.videoplayer.fragment.UnitVideoFragment
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.library.videoplayer.view.StandVideoView
import com.huawei.common.library.videoplayer.widget.MediaControlView

/**
 * 离线视频播放Fragment。
 *
 * 继承自UnitVideoFragment，用于播放用户下载到本地的视频课程。
 * 功能特点：
 * 1. 不显示下载按钮
 * 2. 不显示音频模式切换
 * 3. 支持跳转到上次播放位置
 * 4. 菜单按钮和返回按钮的点击交给Activity处理
 */
class OfflineVideoFragment : UnitVideoFragment() {
    /**
     * 初始化视图组件。
     *
     * 配置离线视频播放特有的UI：
     * - 隐藏下载按钮
     * - 隐藏音频模式按钮
     * - 将菜单按钮和返回按钮的点击事件委托给Activity处理
     */
    override fun initViews(view: View) {
        super.initViews(view)

        // 离线播放时隐藏下载和音频模式按钮
        val ivDownload = unitTopBar.findViewById<View>(com.huawei.common.base.R.id.iv_download)
        val ivAudio = unitTopBar.findViewById<View>(com.huawei.common.base.R.id.iv_audio)
        // findViewById returns null when the top bar layout has no such id, so the safe calls
        // simply skip hiding a control that is not there.
        ivDownload?.isVisible = false
        ivAudio?.isVisible = false

        // 菜单按钮：点击时委托给Activity处理
        val ivMenu =
            unitTopBar.findViewById<View>(com.huawei.common.base.R.id.iv_video_menu)
        // If the activity does not implement View.OnClickListener, the safe cast yields null and
        // the tap does nothing; the activity receives the clicked view, so it can tell menu from
        // back by id.
        ivMenu?.setOnClickListener {
            (activity as? View.OnClickListener)?.onClick(it)
        }

        // 返回按钮：点击时委托给Activity处理
        val ivBack =
            unitTopBar.findViewById<View>(com.huawei.common.base.R.id.back)
        ivBack?.setOnClickListener {
            (activity as? View.OnClickListener)?.onClick(it)
        }

        // This runs after super.initViews; if videoView or its control view is still null at this
        // point, the call does nothing.
        updateNextState(hasNextVideo())
    }

    /**
     * Fragment恢复时，视频准备完成后自动开始播放。
     */
    override fun onResume() {
        super.onResume()
        // Together with onPause this ties auto-start to visibility, so a video that finishes
        // preparing while the fragment is paused stays stopped.
        videoView?.setStartAfterPrepared(true)
    }

    /**
     * Fragment暂停时，视频准备完成后不再自动播放。
     */
    override fun onPause() {
        super.onPause()
        videoView?.setStartAfterPrepared(false)
    }

    /**
     * 播放离线视频。
     *
     * 在母类的本地播放之后再调用startPlayOnBackground。
     *
     * @param url 视频本地文件路径
     */
    override fun startPlayLocale(
        url: String?,
        videoTitle: String?,
        contentType: Int,
    ) {
        super.startPlayLocale(url, videoTitle, contentType)

        startPlayOnBackground()
    }

    /**
     * 跳转到上次播放位置。
     *
     * 仅在播放进度与目标位置不同时才执行seek操作，
     * 避免不必要的重复seek。
     *
     * @param lastPos 上次播放位置（毫秒）
     */
    override fun startSeekLastPosition(lastPos: Long) {
        // With lastPos 30000 and a current position of 30000, no seek is made; with a current
        // position of 0, the video seeks to 30000.
        if (lastPos != ExoVideoManager.getInstance().currentPosition) {
            videoView?.seekTo(lastPos)
        }
    }

    fun updateNextState(hasNext: Boolean) {
        // Navigation is shown only when hasNext is true, and the call is skipped when the view or
        // its control view is null.
        videoView?.mediaControlView?.setShowNavigation(hasNext)
    }

    companion object {
        /**
         * 创建OfflineVideoFragment实例。
         *
         * @param args 播放参数
         * @return OfflineVideoFragment实例
         */
        fun newInstance(args: Bundle): OfflineVideoFragment {
            val fragment = OfflineVideoFragment()
            // Passing the values through arguments lets Android restore the Bundle when it
            // recreates the fragment.
            fragment.arguments = args
            return fragment
        }
    }
}
