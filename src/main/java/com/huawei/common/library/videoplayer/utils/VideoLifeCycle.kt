/*
 * Pauses, resumes or moves to background play one StandVideoView as its fragment or activity
 * changes state. It is registered through addObserver, and onResume and onPause do nothing until
 * the view is set up. On pause, background play starts only when the view asks to keep playing and
 * the video tab is visible, and orientation tracking is then disabled; onResume reverses this.
 * onStop only logs, so stop handling lives in wrapOnStop, which the host calls itself. onDestroy
 * releases every video in the shared ExoVideoManager only when this view is the current listener.
 */
package com.huawei.common.library.videoplayer.utils

import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.contract.IVideoViewContract
import com.huawei.common.library.videoplayer.fragment.BaseVideoFragment
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.library.videoplayer.view.StandVideoView
import com.huawei.common.library.videoplayer.view.WindowVideoView
import com.huawei.common.utils.valueFalse
import com.huawei.common.utils.valueTrue

/**
 * 名字：VideoLifeCycle
 */
class VideoLifeCycle(val videoView: StandVideoView) : DefaultLifecycleObserver {

    /**
     * Read in onPause to check whether the video tab is visible before entering background play.
     */
    var videoContract: IVideoViewContract? = null
    val name: String = "VideoLifeCycle"

    fun addObserver(fragment: Fragment) {
        fragment.lifecycle.addObserver(this)
    }

    fun addObserver(activity: FragmentActivity) {
        activity.lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        Log.i("Lifecycle", "$name${"[onResume:]"}")

        if (!checkVideoViewSetup()) return

        // Orientation tracking is re-enabled when leaving background play.
        if (videoView.isPlayingInBackground()) {
            videoView.videoExitBackground()
            val mActivity = VideoUtils.getActivityContext(videoView.context)
            (mActivity as? IOrientContract)?.getOrientationManager()?.enable()
            return
        }
        //针对可放大的窗口视图
        if (videoView is WindowVideoView) {
            videoView.onWindowVideoResume()
            return
        }

        // In a video fragment, an open practice bottom sheet keeps the video paused on resume.
        // Otherwise startPlayLogic runs first if the player now serves another view and this view
        // asks to autoplay.
        if (owner is BaseVideoFragment<*>) {
            val bottomBarDialog = owner.coursePracticeBottomSheet
            val dialogVisibale = bottomBarDialog?.isVisible().valueFalse()
            if (dialogVisibale) {
                videoView.onVideoPause()
                return
            }
            if (!videoView.isCurrentMediaListener() &&
                videoView.needAutoPlayAfterFragmentResume
            ) {
                owner.startPlayLogic()
            }
            videoView.onVideoResume()
            return
        }

        videoView.onVideoResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        Log.i("Lifecycle", "$name${"[onPause:]"}")

        if (!checkVideoViewSetup()) return

        // A view that wants background play but whose tab is hidden is paused instead of sent to
        // background.
        if (videoView.shouldKeepPlayInBackground()) {
            if (!videoContract?.videoTabVisible().valueTrue()) {
                pauseVideo()
                return
            }
            videoView.videoEnterBackground()
            val mActivity = VideoUtils.getActivityContext(videoView.context)
            (mActivity as? IOrientContract)?.getOrientationManager()?.disable()
            return
        }
        pauseVideo()
    }


    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Log.i("Lifecycle", "$name${"[onStop:]"}")

    }

    /**
     * Unlike onPause, this reads keepPlayOnBackground from the shared manager instead of asking
     * the view, and it leaves orientation tracking alone.
     */
    fun wrapOnStop() {
        Log.i("Lifecycle", "$name${"[wrapOnStop:]"}")

        if (!checkVideoViewSetup()) return
        if (ExoVideoManager.getInstance().keepPlayOnBackground) {
            videoView.videoEnterBackground()
            return
        }
        pauseVideo()
    }

    private fun checkVideoViewSetup() = videoView.isSetup()

    /**
     * Full screen changes only when there is a context and the video is both set up and prepared.
     */
    fun wrapOnConfigurationChanged(context: Context?) {
        if (context != null && videoView.isSetup() &&
            videoView.isVideoViewPrepared()
        ) {
            ExoVideoManager.getInstance().changeFullScreen(context)
        }
    }

    /**
     * A window view is always paused. A standard view is paused only when it holds the current
     * media listener, so it does not pause playback that belongs to another view.
     */
    private fun pauseVideo() {
        if (videoView is WindowVideoView) {
            videoView.onWindowVideoPause()
        } else if (videoView.isCurrentMediaListener()) {
            videoView.onVideoPause()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Log.i("Lifecycle", "$name${"[onDestroy:]"}")

        // The shared manager is released only by the view that currently owns playback.
        if (videoView.isCurrentMediaListener()) {
            ExoVideoManager.getInstance().releaseAllVideos()
        }
    }
}
