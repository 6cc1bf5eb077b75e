/*
 * Single-method interface through which a full-screen view answers a back press with a Boolean.
 */
package com.huawei.common.library.videoplayer.contract

interface FullScreenView {

  fun onBackPressed(): Boolean
}
