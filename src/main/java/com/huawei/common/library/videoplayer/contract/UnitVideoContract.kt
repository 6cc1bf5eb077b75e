/*
 * Extends the base video View with download-state updates and a download-success notice.
 */
package com.huawei.common.library.videoplayer.contract

interface UnitVideoContract: BaseVideoContract.View {

  fun updateDownloadState(downloadStatus: Int)

  fun showDownloadSuccess()
}
