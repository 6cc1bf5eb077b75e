/*
 * Declares the callbacks that CourseDownloadFragment implements for its presenter. They hand over
 * entities with their check list, redraw rows, set the select-all box and confirm button state,
 * show the empty view, run the pre-download checks and navigate to the download manager.
 */
package com.ralmeren.mcourse.views.downloadmanager.contract

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mcourse.views.downloadmanager.model.DownloadEntity
import com.ralmeren.module.download.manager.BaseDownloader

interface IFragmentDownloadView : BaseContract.IView {
    fun setData(downloadEntities: List<DownloadEntity>, checkList: MutableList<Boolean>)
    fun addToDownload(downloadItemId: Int, downloader: BaseDownloader)
    fun updateData()
    fun updateCheckBoxState(isFullChecked: Boolean)
    fun updateButtonEnable(hasChecked: Boolean)
    fun updateCheckBoxEnable(isEnable: Boolean)
    override fun showEmpty()
    fun checkForDownload(resourceData: List<DownloadEntity>)
    fun goToDownloadManager()
}
