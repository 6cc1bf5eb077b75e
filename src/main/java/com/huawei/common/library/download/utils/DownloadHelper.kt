/*
 * Builds and stores download records for course blocks and reports the download state of each
 * resource. convertToDownloadItem turns a PDF or video block into a waiting DownloadItem keyed by
 * getDownloadKey. addItemToDb writes such items together with a course row. getDownloadState reads
 * a record back and combines it with the live downloader to give one of the STATE_ constants. All
 * database work runs inside Rx sources, so nothing happens until a caller subscribes.
 */
package com.huawei.common.library.download.utils

import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.PdfBlockModel
import com.huawei.common.base.model.course.VideoBlockModel
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.library.db.CommonDatabaseHelper
import com.huawei.common.library.db.business.DownloadDbBiz
import com.huawei.common.library.db.entity.CourseItem
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.db.entity.DownloadStatus
import com.huawei.common.library.download.manager.DownloaderManager
import com.huawei.common.utils.rxjava.RxTools
import io.reactivex.Completable
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

/**
 *@Desc 下载的公共方法类
 */
object DownloadHelper {

    /**
     * The values emitted by getDownloadState, running from not recorded to complete.
     */
    const val STATE_NOT = -1 //未开始

    const val STATE_WAITING =0 //等待中

    const val STATE_ING = 1 //下载中

    const val STATE_DONE = 2 //下载完成

    /**
     * 将需要下载的数据插入数据库
     */
    fun addItemToDb(
        newDownloadItems: List<DownloadItem>,
        courseId: String?,
        userName: String?,
        courseCover: String?,
        courseName: String?,
        courseType: String?
    ): Completable {
        val context = CAppProxy.getApplication()
        // Every item is inserted first. A course row is then added only when none exists for
        // courseId, so a second call for the same course adds more records but no second course
        // row.
        val completable = Completable.create(CompletableOnSubscribe { emitter ->
            for (item in newDownloadItems) {
                CommonDatabaseHelper.getInstance(context).recordDao().insertRecord(item)
            }
            val courseRecord = DownloadDbBiz.getCourseRecord(courseId)
            if (courseRecord == null) {
                val courseItem = CourseItem()
                courseItem.courseId = courseId
                courseItem.userName = userName
                courseItem.courseCover = courseCover
                courseItem.courseName = courseName
                courseItem.type = courseType
                CommonDatabaseHelper.getInstance(context).courseRecordDao().insertRecord(courseItem)
            }
            emitter.onComplete()
        }).compose(RxTools.completableTransformer())
        return completable
    }

    fun getDownloadKey(downloadUrl: String?, downloadId: String?): String? {
        // The id is preferred; the url is used only when the id is null or empty. Example: a video
        // with an empty videoId but a videoUrl is keyed by its url.
        return if (!downloadId.isNullOrEmpty()) downloadId else downloadUrl
    }


    /**
     * 获取下载状态
     */
    fun getDownloadState(resourceId: String?): Observable<Int> {
        return Observable.create(ObservableOnSubscribe<Int> {
            val item: DownloadItem? = DownloadDbBiz.getRecordByResId(resourceId)
            if (item != null) {
                // Order of checks: a complete record gives DONE even if a downloader still exists;
                // otherwise a downloader that is downloading gives ING; a record with no
                // downloader, or one that is idle, gives WAITING.
                it.onNext(if (item.isComplete()) STATE_DONE else if (DownloaderManager.getInstance()
                        .getDownloader(item.getId())
                        ?.isInDownloading == true
                ) STATE_ING else STATE_WAITING)
            } else {
                // A resource with no record gives NOT.
                it.onNext(STATE_NOT)
            }
        }).compose(RxTools.ioToMain())
    }

    /**
     * 将系统block 转成 downloadItem
     */
    fun convertToDownloadItem(
        courseComponent: CourseComponent?,
        mUserName: String?,
        mRank: Int
    ): DownloadItem {
        val downloadItem = DownloadItem()
        // A null component returns a DownloadItem with none of its fields set here.
        if (courseComponent != null) {
            var url = "";
            var downloadId = "";
            var resourceType = "";
            if (courseComponent is PdfBlockModel) {
                //pdf 的downloadid 是objectKey
                downloadId = courseComponent.data.objectKey;
                url = "";
                resourceType = "pdf";
            } else if (courseComponent is VideoBlockModel) {
                // Null video fields become empty strings. Component types other than PDF and video
                // leave url, downloadId and resourceType empty.
                downloadId = courseComponent.data.videoId ?: "";
                url = courseComponent.data.videoUrl ?: ""
                resourceType = "video";
            }
            val downloadKey: String? = getDownloadKey(url, downloadId)
            // The cache directory uses the same key as the record, so a resource with the same key
            // maps to the same directory.
            val cacheDir = DownloadUtil.getCacheDir(downloadKey)
            // The id is built from both the download key and the block id.
            downloadItem.id = DownloadUtil.generateId(downloadKey, courseComponent.blockId);
            downloadItem.url = url;
            downloadItem.downloadId = downloadId;
            downloadItem.courseId = courseComponent.courseId;
            downloadItem.itemName = courseComponent.displayName;
            downloadItem.path = cacheDir;
            downloadItem.downloadStatus = DownloadStatus.STATUS_WAITING;
            downloadItem.resourceId = courseComponent.blockId
            downloadItem.blockKey = courseComponent.id
            val parent = courseComponent.parent
            // parentId stays null when the component has no parent.
            downloadItem.parentId = parent?.id

            // Wall-clock milliseconds at the time of conversion, not at the time of insertion.
            downloadItem.add_time = System.currentTimeMillis()
            downloadItem.mobileRank = mRank
            downloadItem.resourceType = resourceType
            downloadItem.userName = mUserName
        }
        return downloadItem;
    }
}
