/*
 * Extends the Edx presenter to keep the view's download indicator in step with the download
 * subsystem. After the parent's initData it queries the download state once, then listens on the
 * shared CommonRxBus. A finished download whose course id and resource id both match shows success
 * and marks the state done. A check event for this resource id queries again, and any delete event
 * queries again. Every subscription goes into compositeDisposable.
 */
package com.huawei.common.library.videoplayer.presenter

import android.os.Bundle
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.download.utils.DownloadHelper
import com.huawei.common.library.videoplayer.contract.UnitVideoContract
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus

/**
 * 名字：UnitVideoPresenter
 */
class UnitVideoPresenter(val mView: UnitVideoContract) : EdxVideoPresenter(mView) {

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // This first query sets the indicator before any bus event arrives.
        checkDownloadState(videoResourceId)
        compositeDisposable.add(
            CommonRxBus.getInstance().toObserverable()
                .subscribe {
                    if (it.code == CommonActionType.RXBUS_EVENT_DOWNLOAD_FILE_SUCCESS && it.content is DownloadItem) {
                        (it.content as DownloadItem).apply {
                            // A finished download changes this view only if both its course id and
                            // its resource id match this video.
                            if (courseId == videoCourseId && resourceId == videoResourceId) {
                                mView.showDownloadSuccess()
                                mView.updateDownloadState(DownloadHelper.STATE_DONE)
                            }
                        }
                    } else if (it.code == CommonActionType.RXBUS_EVENT_CHECK_DOWNLOAD && it.content is String) {
                        (it.content as String).apply {
                            // Check events carry only a resource id, so only that is compared.
                            if (this == videoResourceId) {
                                checkDownloadState(this)
                            }
                        }
                    } else if (it.code == CommonActionType.RXBUS_EVENT_DOWNLOAD_DELETE) {
                        // Delete events are not filtered, so every deletion re-reads this video's
                        // state.
                        checkDownloadState(videoResourceId)
                    }
                }
        )
    }

    /**
     * Each call adds a new subscription to compositeDisposable and sends the emitted state
     * straight to the view.
     */
    private fun checkDownloadState(blockId: String?) {
        compositeDisposable.add(DownloadHelper.getDownloadState(blockId)
            .subscribe({
                mView.updateDownloadState(it!!)
            }))
    }
}
