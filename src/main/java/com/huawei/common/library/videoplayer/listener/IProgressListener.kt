/*
 * Reports playback progress as a current position and total duration pair.
 */
package com.huawei.common.library.videoplayer.listener

interface IProgressListener {
    fun onProgressUpdated(contentPosition: Long, contentDuration: Long)
}
