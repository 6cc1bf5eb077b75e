/*
 * Loads the downloaded-course list and device storage figures for the IMyDownload view, and
 * deletes the courses the user has checked. getDownloadRecords loads course records off the main
 * thread. It pairs them with a fresh all-false checkList of the same length and hands the view
 * that exact list object, so the flags set there are what deleteCourseItems reads. Deletion
 * removes each checked course's download tasks, files and database rows, prunes mCourseItems, then
 * rebuilds checkList and refreshes the view.
 */
package com.ralmeren.mcourse.views.downloadmanager.presenter

import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.base.BaseApplication
import com.ralmeren.mcourse.views.downloadmanager.contract.IMyDownload
import com.huawei.common.library.db.CommonDatabaseHelper
import com.ralmeren.module.db.bissiness.DownloadDbBiz
import com.huawei.common.library.db.entity.CourseItem
import com.huawei.common.library.db.entity.DownloadItem
import com.ralmeren.module.download.manager.DownloaderManager
import com.ralmeren.module.download.utils.DownloadUtil
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Action
import kotlin.math.roundToInt

class MyDownloadPresenter : BaseRxPresenter<IMyDownload>() {
    private var mCourseItems: MutableList<CourseItem> = mutableListOf()
    /**
     * Selection flags indexed like mCourseItems. It must be replaced whenever mCourseItems changes
     * length, or the indices stop lining up.
     */
    private var checkList: MutableList<Boolean> = mutableListOf()

    override fun initData(bundle: Bundle?) {
        getSdCardSize()
    }

    fun getDownloadRecords() {
        mView.beginLoad()
        // Each record goes through getCompleteCourseAudioCount, and the results form the list
        // given to the view. On error, loading just ends and the previous list stays.
        addDisposableObserver(Observable.create<List<CourseItem>> { emitter -> emitter.onNext(DownloadDbBiz.getCourseRecords()) }
            .flatMap { courseItems ->
                Observable.fromIterable(courseItems)
                    .map { courseItem -> DownloadDbBiz.getCompleteCourseAudioCount(courseItem) }
                    .toList()
                    .toObservable()
            }
            .compose(RxTools.ioToMain())
            .subscribe({ courseItems ->
                mCourseItems = courseItems.toMutableList()
                mView.loadFinish()
                checkList = MutableList(courseItems.size) { false }
                mView.loadDownloadCourseSuccess(courseItems, checkList)
            }, { mView.loadFinish() })
        )
    }

    private fun getSdCardSize() {
        val sdcardPath = Environment.getDataDirectory().path
        val stat = StatFs(sdcardPath)
        val blockSize: Long
        val totalBlocks: Long
        val availableBlocks: Long
        // The Long getters exist from API 18; older releases only offer the Int versions, widened
        // here.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.blockSizeLong
            totalBlocks = stat.blockCountLong
            availableBlocks = stat.availableBlocksLong
        } else {
            blockSize = stat.blockSize.toLong()
            totalBlocks = stat.blockCount.toLong()
            availableBlocks = stat.availableBlocks.toLong()
        }
        // Long division yields whole megabytes before the float division gives gigabytes, e.g.
        // 15,032,385,536 bytes gives 14336 MB and then 14.0.
        val rawTotal = totalBlocks * blockSize / 1024 / 1024 / 1024f
        val rawAvailable = availableBlocks * blockSize / 1024 / 1024 / 1024f
        // Rounds to one decimal: 57.26 becomes 572.6, rounds to 573, then 57.3.
        val total = (rawTotal * 10).roundToInt() / 10.toFloat()
        val available = (rawAvailable * 10).roundToInt() / 10.toFloat()
        // Used space comes from the rounded figures, while usage uses raw values and truncates,
        // e.g. 64.0 total with 16.0 free gives 75.
        val used = ((total - available) * 10).roundToInt() / 10.toFloat()
        val usage = ((rawTotal - rawAvailable) / rawTotal * 100).toInt()
        mView.showMemeorySize(available, used, usage)
    }

    fun deleteCourseItems() {
        mView.beginLoad()
        // Checked items are copied out first because removeCourseItem shrinks mCourseItems during
        // deletion, which would shift the indices checkList refers to.
        val waitToDeleteItems = arrayListOf<CourseItem>()
        checkList.forEachIndexed { index, check ->
            if (check) waitToDeleteItems.add(mCourseItems[index])
        }

        addDisposableObserver(Completable.create { emitter ->
            for (item: CourseItem in waitToDeleteItems) {
                deletDownloadItmsForCourse(item)
            }
            emitter.onComplete()
        }
            .compose(RxTools.completableTransformer())
            .subscribe(Action {
                // mCourseItems is already pruned, so flags sized to it keep indices aligned for
                // the next selection.
                checkList = MutableList(mCourseItems.size) { false }
                mView.refreshAfterDelete(mCourseItems, checkList)
            }))
    }

    /**
     * For each download record of the course, this drops its downloader, deletes its files and
     * removes its database row. It then deletes the course row and the in-memory entry.
     */
    private fun deletDownloadItmsForCourse(courseItem: CourseItem) {
        val application = BaseApplication.getApplication()
        val items = DownloadDbBiz.getRecords(courseItem.courseId)
        if (EmptyHelper.isNotEmpty(items)) {
            for (item: DownloadItem in items) {
                val downloaderManager = DownloaderManager.getInstance()
                downloaderManager.deleteDownloader(item.id)
                // 删除文件
                DownloadUtil.deleteDir(item.path)
                // 删除数据库
                CommonDatabaseHelper.getInstance(application).recordDao().deleteRecord(item)
            }
        }
        CommonDatabaseHelper.getInstance(application).courseRecordDao().delete(courseItem)
        removeCourseItem(courseItem)
    }

    private fun removeCourseItem(courseItem: CourseItem) {
        val it = mCourseItems.iterator()
        while (it.hasNext()) {
            // Matches by id and removes through the iterator, so every entry with that id goes
            // without a concurrent-modification error.
            if (it.next().id == courseItem.id) it.remove()
        }
    }
}
