/*
 * Holds the last playback speed and progress; either may be null.
 */
package com.huawei.common.library.videoplayer.model

data class VideoUserInfo(
    // 上次倍速
    val last_speed: Number?,
    // 上次播放进度
    val last_time: Number?
)
