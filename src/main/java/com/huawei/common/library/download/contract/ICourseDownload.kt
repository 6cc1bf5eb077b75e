/*
 * Declares the view and presenter contract for a course download screen. The presenter starts from
 * a Bundle in initData and reports through the View: courseware and audio entities as separate
 * lists, unfinished counts, downloaders to enqueue, or an empty state.
 */
package com.huawei.common.library.download.contract

import android.os.Bundle
import com.huawei.common.library.download.manager.BaseDownloader
import com.huawei.common.library.download.model.DownloadEntity

interface ICourseDownload {
    interface View {
        fun loadCourseDataFinished(coursewareEntities: List<DownloadEntity>, audioEntities: List<DownloadEntity>)
        fun addToDownload(downloader: BaseDownloader)
        fun getDownloadingResourceCount(unFinishedCount: Int)
        fun getScreenCapture(courseId: String?)
        fun showEmptyView()
    }

    interface Presenter {
        fun initData(bundle: Bundle?)
    }
}
