/*
 * Declares the view and presenter contract for a download manager screen. The presenter starts
 * from a Bundle in initData, saves the most recent resource id and refreshes completed status. The
 * View receives storage usage figures, list refreshes, the course name, the playing item, the last
 * OfflineRecord and requests to add or restart downloads.
 */
package com.huawei.common.library.download.contract

import android.os.Bundle
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.db.entity.OfflineRecord
import com.huawei.common.library.download.manager.BaseDownloader

interface IDownloadManager {
    interface View {
        fun showMemeorySize(currentProgress: Float, usedProgress: Float, myProgress: Int)
        fun updateAllButtonVisible(visible: Boolean)
        /**
         * Both refresh methods pass the items together with a parallel checkList holding one
         * selection flag per item.
         */
        fun refreshAfterDelete(downloadItems: List<DownloadItem>, checkList: List<Boolean>)
        fun refreshList(downloadItems: List<DownloadItem>, checkList: List<Boolean>)
        fun showEmpty()
        fun initIsFormMyDownload(isFromMyDownload: Boolean)
        fun restartTasks()
        fun showCourseName(courseName: String?)
        fun addToDownload(downloader: BaseDownloader?)
        fun getScreenCapture(courseId: String?)
        fun updatePlayingItem(resourceId: String?)
        fun updateLastRecord(record: OfflineRecord?)
        fun showProgressbar()
    }

    interface Presenter {
        fun initData(bundle: Bundle?)
        fun saveRecentlyResourceId(resourceId: String?)
        fun refreshCompletedStatus()
    }
}
