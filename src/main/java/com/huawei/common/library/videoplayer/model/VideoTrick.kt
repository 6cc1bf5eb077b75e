/*
 * Holds a playback position and a mutable played flag.
 */
package com.huawei.common.library.videoplayer.model

data class VideoTrick (
    val position: Long,
    var played: Boolean
)
