/*
 * Declares the view callbacks for a download manager screen. They show progress, refresh or redraw
 * the item list with a matching check list after deletion, queue a downloader, show the course
 * name and storage usage, and record whether the screen was opened from My Download.
 */
package com.ralmeren.mcourse.views.downloadmanager.contract

import com.huawei.common.base.mvp.BaseContract
import com.huawei.common.library.db.entity.DownloadItem
import com.ralmeren.module.download.manager.BaseDownloader

interface IDownloadManager : BaseContract.IView {
    fun showProgressbar()
    fun refreshList(downloadItems: List<DownloadItem>, checkList: List<Boolean>)
    fun refreshAfterDelete(downloadItems: List<DownloadItem>, checkList: List<Boolean>)
    fun addToDownload(downloader: BaseDownloader)
    fun showCourseName(courseName: String)
    fun showMemeorySize(currentProgress: Float, usedProgress: Float, myProgress: Int)
    fun initIsFormMyDownload(isFromMyDownload: Boolean)
    fun getScreenCapture(courseId: String)
}
