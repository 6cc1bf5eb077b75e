package com.huawei.common.library.videoplayer.listener

/**
 * 视频导航回调
 */
interface NavigationCallback {
    /**
     * Switch next.
     * 切换下个视频
     */
    fun switchNext() {}

    /**
     * Switch previous.
     * 切换上个视频
     */
    fun switchPrevious() {}

    /**
     * Play or pause click.
     * 播放暂停
     */
    fun playOrPauseClick() {}

    /**
     * Is first boolean.
     * 是否是第一个视频
     * @return the boolean
     */
    fun isFirst() = true

    /**
     * Is last boolean.
     * 是否是最后一个视频
     * @return the boolean
     */
    fun isLast() = true
}
