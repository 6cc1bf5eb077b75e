/*
 * Callbacks to join a VideoTrick at an index, where both arguments are nullable, or to skip it.
 */
package com.huawei.common.library.videoplayer.listener

import com.huawei.common.library.videoplayer.model.VideoTrick

interface IkeyFrameListener {
    fun onJoinClick(videoTrick: VideoTrick?, index: Int?)

    fun onSkipClick()
}
