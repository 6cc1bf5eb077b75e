/*
 * Declares the callbacks a presenter uses to drive a course download screen. They deliver
 * courseware and audio entity lists, show an empty state, queue a downloader, report unfinished
 * downloads, refresh storage figures and request a screen capture.
 */
package com.ralmeren.mcourse.views.downloadmanager.contract

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mcourse.views.downloadmanager.model.DownloadEntity
import com.ralmeren.module.download.manager.BaseDownloader

interface ICourseDownloadView : BaseContract.IView {
    fun loadCourseDataFinished(coursewareEntities: List<DownloadEntity>, audioEntities: List<DownloadEntity>)
    fun showEmptyView()
    fun addToDownload(downloader: BaseDownloader)
    fun getDownloadingResourceCount(unFinishedCount: Int)
    fun refreshSDCardSize(storageUsed: Float, progressRound: Float, storageUsedPercent: Int)
    fun getScreenCapture(courseId: String)
}
