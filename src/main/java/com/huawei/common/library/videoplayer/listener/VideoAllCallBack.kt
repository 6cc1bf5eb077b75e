package com.huawei.common.library.videoplayer.listener

/**
 * 封装视频播放器回调函数
 *
 */
interface VideoAllCallBack {
    /**
     * 播放视频
     */
    fun onVideoPlay(currentTime:Long)
    /**
     * 播放时缓冲
     */
    fun onVideoBuffering(currentTime:Long)

    /**
     * 视频播放结束
     */
    fun onVideoComplete(autoPlay: Boolean,currentTime:Long)

    /**
     * 视频暂停播
     */
    fun onVideoPause(currentTime:Long)

    /**
     * 重新播放后从暂停处开始播放
     */
    fun seekToLastPosition()

    /**
     * 播放器改变倍速时回调
     */
    fun onSpeedChange(srcSpeed: String?, dstSpeed: String?, currentTime: Long)

    /**
     * 播放连续完成时调用
     */
    fun onVideoAutoComplete(currentTime:Long)

    /**
     * 固定位置快进、快退
     */
    fun onVideoSeek(startPosition:Long,endPosition:Long)

    /**
     * 回收资源
     */
    fun onViewReleased()
}
