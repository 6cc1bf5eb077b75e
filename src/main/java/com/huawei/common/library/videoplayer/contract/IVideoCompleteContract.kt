/*
 * Callback that reports at once that the video with a given id completed.
 */
package com.huawei.common.library.videoplayer.contract

interface IVideoCompleteContract {
  fun postCompletionInstantly(videoId: String?)
}
