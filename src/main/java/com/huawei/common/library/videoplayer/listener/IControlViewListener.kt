package com.huawei.common.library.videoplayer.listener

/**
 * 自定义 PlayControlView 监听事件，用于向 VideoPlayListener 传递事件
 *
 */
interface IControlViewListener {

    /**
     * VideoPlayListener extends this interface, so every player listener must handle these control
     * clicks.
     */
    fun onPlayOrPauseClick()

    fun onNextClick()

    fun onPreviousClick()
}
