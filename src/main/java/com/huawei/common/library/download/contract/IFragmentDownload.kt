/*
 * Declares the view and presenter contract for a resource download fragment. After initData reads
 * a Bundle, the presenter pushes entities with their selection flags to the View. It also keeps
 * checkbox and button states in step with the checked count and routes users to Wi-Fi warnings,
 * download checks or the download manager.
 */
package com.huawei.common.library.download.contract

import android.os.Bundle
import com.huawei.common.library.download.manager.BaseDownloader
import com.huawei.common.library.download.model.DownloadEntity

interface IFragmentDownload {
    interface View {
        fun addToDownload(downloadItemId: Int, downloader: BaseDownloader)
        fun updateCheckBoxEnable(isEnable: Boolean)
        /**
         * checkList carries one selection flag per entity, in the same order.
         */
        fun setData(downloadEntities: List<DownloadEntity>, checkList: List<Boolean>)
        fun refreshMediaControllerMediaId(mediaId: String?)
        fun updateButtonEnable(hasChecked: Boolean, checkedCount: Int)
        fun toastWifiDownload()
        fun checkForDownload(resourceData: MutableList<DownloadEntity>)
        fun goToDownloadManager()
        fun updateCheckBoxState(isFullChecked: Boolean)
        fun showEmpty()
        fun updateData()
    }

    interface Presenter {
        fun initData(bundle: Bundle?)
    }
}
