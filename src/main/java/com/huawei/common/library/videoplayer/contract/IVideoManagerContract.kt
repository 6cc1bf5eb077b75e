/*
 * Lets a caller check for a next video and start playing it.
 */
package com.huawei.common.library.videoplayer.contract

interface IVideoManagerContract {

  fun hasNextVideo(): Boolean

  fun playNextVideo()
}
