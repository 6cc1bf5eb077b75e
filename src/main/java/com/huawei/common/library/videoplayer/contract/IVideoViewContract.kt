/*
 * Offers a video-tab visibility flag whose default implementation always returns true.
 */
package com.huawei.common.library.videoplayer.contract

interface IVideoViewContract {

  fun videoTabVisible(): Boolean {
    return true
  }
}
