/*
 * Implements fullscreen inside the activity. enterFullScreen builds a second instance of this same
 * runtime class and wraps it in a black FrameLayout in the activity's content view under fullId.
 * It copies state into that instance with cloneParams and moves the ExoPlayer output to its
 * PlayerView. exitFullScreen removes the wrapper, copies state back and moves the output back.
 * videoManager's listener/lastListener pair records which view drives playback. Pause, resume,
 * playView and background play all look for the fullscreen instance first and fall back to this
 * view.
 */
package com.huawei.common.library.videoplayer.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.utils.VideoUtils
import com.huawei.common.library.videoplayer.widget.KeyFrameView
import com.huawei.common.utils.valueFalse

/**
 * 类描述：窗口播放（包括窗口）
 */
open class WindowVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : StandVideoView(context, attrs, defStyleAttr) {
    /**
     * Holds the decorView flags from before fullscreen; showNavKey restores them on exit.
     */
    private var mSystemUiVisibility = 0

    override fun enterFullScreen() {
        val act = mContext as Activity
        //隐藏导航键、ActionBar和状态栏
        mSystemUiVisibility = act.window.decorView.systemUiVisibility
        VideoUtils.hideNavKey(mContext)
        VideoUtils.hideSupportActionBar(mContext, true, true)
        //移除已存在的全屏窗口
        val vp: ViewGroup? = viewGroup
        removeVideo(vp, fullId)
        //把全屏的view添加到布局中
        val full: WindowVideoView = javaClass.getConstructor(Context::class.java).newInstance(mContext)
        full.id = fullId

        full.mIfCurrentIsFullscreen = true
        full.setVideoAllCallBack(mVideoAllCallBack)

        // cloneParams runs setUp and setStateAndUi on the copy, so it is prepared before listeners
        // and layout are attached.
        cloneParams(this, full)
        full.mediaControlView?.enterFullScreen()
        full.playEndView?.enterFullScreen()
        full.mediaControlView?.setFullScreenListener {
            changOrientation() //切换屏幕方向
        }
        full.mediaControlView?.setCustomView(customTitleView)
        full.addNetWorkListener()

        val lp: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val internalFullParent = FrameLayout(context)
        internalFullParent.setBackgroundColor(Color.BLACK)
        // The copy starts at this view's current width and height; resolveFullVideoShow then
        // widens it to MATCH_PARENT.
        val internalPlayerSize = FrameLayout.LayoutParams(width, height)
        internalFullParent.addView(full, internalPlayerSize)
        vp?.addView(internalFullParent, lp)

        // Both views stay invisible until resolveFullVideoShow has switched the player output,
        // then both become visible.
        full.visibility = View.INVISIBLE
        internalFullParent.visibility = View.INVISIBLE

        resolveFullVideoShow(full, internalFullParent)
        removeProgressAction()
        //视频全屏播放
        videoManager?.setLastListener(this)
        videoManager?.setListener(full)

        dismissSpeedView()
        //系统转向锁定时，同步锁定全屏控制栏
        val orientationManager =
            VideoUtils.getActivityContext(context)?.let { (it as? IOrientContract)?.getOrientationManager() }
        // Only an explicit true locks the controls; a missing activity, manager or unlocked
        // rotation leaves them unlocked.
        if (orientationManager?.isRotationLocked == true) {
            full.mediaControlView?.setIsLocked(true)
        }
    }

    override fun exitFullScreen() {
        val vp: ViewGroup? = viewGroup
        val old: View? = vp?.findViewById(fullId)
        // If no fullscreen view exists, only the listener, player target and system UI are
        // restored, with a null source view for switchTargetView.
        if (old != null && old is WindowVideoView) {
            old.releaseNetWorkListener()
            resolveNormalVideoShow(old, vp, old)
        } else {
            resolveNormalVideoShow(null, vp, null)
        }
    }

    private fun resolveNormalVideoShow(oldF: View?, vp: ViewGroup?, switchVideo: WindowVideoView?) {
        // The fullscreen view's parent is the black wrapper, so removing it takes the whole
        // fullscreen layer out of the content view.
        oldF?.parent?.also {
            val oldFp = it as ViewGroup
            vp?.removeView(oldFp)
        }
        //需要将旧的全屏的相关参数回传
        switchVideo?.let {
            cloneParams(it, this)
        }

        // This must run before setLastListener(null), or the restored listener would be null.
        videoManager?.setListener(videoManager?.lastListener())
        videoManager?.setLastListener(null)

        videoManager?.getExoPlayer()?.let {
            PlayerView.switchTargetView(it, switchVideo?.playerView, playerView)
        }
        mIfCurrentIsFullscreen = false
        VideoUtils.showNavKey(mContext, mSystemUiVisibility)
        VideoUtils.showSupportActionBar(mContext, true, true)
    }

    private fun resolveFullVideoShow(switchVideo: WindowVideoView, layoutFull: FrameLayout) {
        // The cast relies on the view sitting in a FrameLayout with FrameLayout.LayoutParams, as
        // enterFullScreen arranges.
        val full = switchVideo.layoutParams as FrameLayout.LayoutParams
        full.setMargins(0, 0, 0, 0)
        full.height = ViewGroup.LayoutParams.MATCH_PARENT
        full.width = ViewGroup.LayoutParams.MATCH_PARENT
        full.gravity = Gravity.CENTER
        switchVideo.layoutParams = full

        switchVideo.mIfCurrentIsFullscreen = true
        //全屏 目标是全屏Video
        videoManager?.getExoPlayer()?.let {
            PlayerView.switchTargetView(it, playerView, switchVideo.playerView)
        }
        switchVideo.visibility = View.VISIBLE
        layoutFull.visibility = View.VISIBLE
        mIfCurrentIsFullscreen = true
    }

    /**
     * 克隆一些参数
     */
    open fun cloneParams(from: WindowVideoView, to: WindowVideoView) {
        to.mSpeed = from.mSpeed
        to.mCtlVisibleListener = from.mCtlVisibleListener
        to.openVideoListener = from.openVideoListener
        to.tricks = from.tricks
        to.onOpenTrickClick = from.onOpenTrickClick
        to.enableBackgroundPlay = from.enableBackgroundPlay
        to.pauseForClick = from.pauseForClick
        to.cloneKeyFrameValue(from.keyFrameView)//拷贝关键帧的值。
        // The speed comes from this instance, but in both calls it matches from.mSpeed: on enter
        // this is from, and on exit this is to, which was just assigned at the first line.
        to.updateSpeedText(mSpeed) //刷新倍速显示
        // setUp is overridable, so subclasses rerun their own setup here, such as
        // VerticalVideoView's local-file check and toast.
        to.setUp(from.mUrl, from.mTitle, from.mContentType)
        to.setAllowControlView(from.mAllControlView)
        to.setAllowPlayEndView(from.mAllowPlayEndView)
        // State is applied last, after the source and view permissions are set.
        to.setStateAndUi(from.mCurrentState)
    }

    /**
     * The view group is looked up on every access and never cached.
     */
    private val viewGroup: ViewGroup?
        get() = VideoUtils.scanForActivity(context)
            .findViewById<View>(Window.ID_ANDROID_CONTENT) as ViewGroup?

    private fun removeVideo(vp: ViewGroup?, tagId: Int) {
        val old = vp?.findViewById<View>(tagId)
        if (old != null && old.parent != null) {
            val oldF = old.parent as ViewGroup
            vp?.removeView(oldF)
        }
    }

    /**
     * 拷贝关键帧数据到当前实例
     */
    protected fun cloneKeyFrameValue(fromKeyFrameView: KeyFrameView?) {
        keyFrameView?.videoTrick = fromKeyFrameView?.videoTrick
        keyFrameView?.index = fromKeyFrameView?.index
        keyFrameView?.ignore = fromKeyFrameView?.ignore ?: false
        keyFrameView?.joined = fromKeyFrameView?.joined ?: false
    }

    /**
     * Returns null when nothing sits under fullId or the view found is not a WindowVideoView.
     */
    protected fun findFullWindow(): WindowVideoView? {
        val viewGroup = this.viewGroup
        val view = viewGroup?.findViewById<View>(fullId)
        if (view != null && view is WindowVideoView) {
            return view
        }
        return null
    }

    fun onWindowVideoPause() {
        //查找fullWindow,判断当前的控制器是自己还是FullWindow
        val window = findFullWindow()
        if (window != null) {//全屏窗口存在时
            //把全屏窗口中的播放的暂停
            if (videoManager?.listener() == window) {
                window.onVideoPause()
            }
        } else {
            if (isCurrentMediaListener()) {
                super.onVideoPause()
            }
        }
    }

    /**
     * 恢复播放：全屏窗口存在时由全屏窗口恢复，否则由当前窗口恢复；
     * 窗口是当前播放器的控制者且未在播放时重新开始播放
     */
    fun onWindowVideoResume() {
        //每次通过查找获取最新的全屏窗口
        val window = findFullWindow()
        if (window != null) {
            // Playback restarts only for the controlling, set-up, non-playing view, while
            // onVideoResume is called either way.
            if (videoManager?.listener() == window && window.isSetup() && !window.isInPlayingState()) {
                window.startPlayLogic()
            }
            //将显示的窗口播放
            window.onVideoResume()
        } else {
            if (videoManager?.listener() == this && isSetup() && !isInPlayingState()) {
                startPlayLogic()
            }
            super.onVideoResume()
        }
    }

    /**
     * This is the PlayerView currently receiving video: the fullscreen one while it exists,
     * otherwise this view's own.
     */
    val playView: PlayerView?
        get() {
            val window = findFullWindow()
            if (window != null) {
                return window.playerView
            }
            return playerView
        }

    override fun shouldKeepPlayInBackground(): Boolean {
        if (!VideoUtils.readSettingBackgroundVideoPlay()) {
            return false
        }
        if (!enableBackgroundPlay) {
            return false
        }
        val window = findFullWindow()
        // The listener check targets the fullscreen instance when present, otherwise this view.
        val isWindowPlay = window?.isCurrentMediaListener() ?: isCurrentMediaListener()
        if (isWindowPlay) {
            // If videoManager reports playing, the UI state is forced to CURRENT_STATE_PLAYING to
            // match before returning true.
            if (videoManager?.isPlaying.valueFalse()) {
                setStateAndUi(CURRENT_STATE_PLAYING)
            }
            return true
        }
        return false
    }

}
