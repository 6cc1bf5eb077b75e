/*
 * Callbacks that a media control view fires for user actions: play or pause, back, volume and
 * brightness, full screen, speed, navigation, and screen locking.
 */
package com.huawei.common.library.videoplayer.listener

interface IMediaControlListener {

    /**
     * 暂停/播放
     */
    fun dispatchPlayOrPause()

    /**
     * 后退
     */
    fun dispatchBack()

    /**
     * 音量、亮度
     */
    fun dispatchAudibility()

    /**
     * 全屏
     */
    fun dispatchFullScreen()

    /**
     * 倍速
     */
    fun dispatchSpeedChange()
    /**
     * 导航设置
     */
    fun dispatchNavigation()
    /**
     * 锁定
     */
    fun dispatchLock(lockCurScreen: Boolean)
}
