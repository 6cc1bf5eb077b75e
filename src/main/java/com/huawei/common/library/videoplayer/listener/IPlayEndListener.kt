/*
 * Callbacks for the three actions offered once playback ends.
 */
package com.huawei.common.library.videoplayer.listener

/**
 * 播放结束回调
 *
 */
interface IPlayEndListener {
    fun onBackClick()
    fun onStartVideoListClick()
    fun onRePlayClick()
}
