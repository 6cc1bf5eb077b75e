/*
 * Backs a per-course download management screen. It reads course details from the launch bundle
 * and reports internal storage use to the view. It then loads the course's download records and
 * hands the view a downloader for each unfinished record that DownloaderManager does not yet hold.
 * Ticked records are deleted. downloadItems and checkList stay aligned by index, so every reload
 * or delete rebuilds checkList at downloadItems' size with nothing ticked. Deletion removes
 * downloaders, files and database rows inside a Completable, then sends the deleted items on RxBus
 * with code 1120 before refreshing the view.
 */
package com.ralmeren.mcourse.views.downloadmanager.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.base.BaseApplication
import com.ralmeren.mcourse.views.downloadmanager.contract.IDownloadManager
import com.huawei.common.library.db.CommonDatabaseHelper
import com.ralmeren.module.db.bissiness.DownloadDbBiz
import com.ralmeren.module.db.bissiness.DownloadRecordUtil
import com.huawei.common.library.db.entity.DownloadItem
import com.ralmeren.module.download.manager.DownloaderManager
import com.ralmeren.module.download.utils.DownloadUtil
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.Completable
import io.reactivex.functions.Consumer

import kotlin.math.roundToInt

class DownloadManagerPresenter : BaseRxPresenter<IDownloadManager>() {
    var courseId: String? = null
    var courseName: String? = null
    var courseCover: String? = null

    /**
     * Replaced whole by initDownloadItems and shrunk in place by removeDownloadItem; entry i pairs
     * with checkList[i].
     */
    var downloadItems: MutableList<DownloadItem> = mutableListOf()
    /**
     * Selection flags by index into downloadItems; deleteItems reads them to choose what to
     * delete.
     */
    private var checkList: MutableList<Boolean> = mutableListOf()

    /**
     * Does nothing on a null bundle; storage figures are computed here synchronously, before any
     * download record is loaded.
     */
    override fun initData(bundle: Bundle?) {
        bundle?.run {
            courseId = bundle.getString("course_id")
            courseName = bundle.getString("course_name")
            courseCover = bundle.getString("course_cover")
            val fromMyDownload = bundle.getBoolean("from_my_download", false)
            mView.showCourseName(courseName)
            mView.initIsFormMyDownload(fromMyDownload)
            getSdCardSize()
            mView.getScreenCapture(courseId)
        }
    }

    /**
     * Needs courseId from initData first; each emission replaces downloadItems with a copy, then
     * rebuilds the queue and the selection.
     */
    fun initDownloadItems() {
        addDisposableObserver(
            DownloadRecordUtil.getDownloadItems(courseId)
                .subscribe(Consumer { itemEntityList ->
                    downloadItems = itemEntityList.toMutableList()
                    initDownloadQueue()
                })
        )
    }

    /**
     * show available and used internal storage in GB
     */
    @Suppress("DEPRECATION")
    @SuppressLint("ObsoleteSdkInt")
    private fun getSdCardSize() {
        // The Long accessors exist from API 18 only; older releases fall back to the Int getters
        // widened to Long.
        val isJB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
        val availableBlocks: Long
        val blockCount: Long
        val blockSize: Long

        val path = Environment.getDataDirectory()
        val statFs = StatFs(path.path)
        blockSize = if (isJB) statFs.blockSizeLong else statFs.blockSize.toLong()
        blockCount = if (isJB) statFs.blockCountLong else statFs.blockCount.toLong()
        availableBlocks = if (isJB) statFs.availableBlocksLong else statFs.availableBlocks.toLong()

        // Bytes become whole MB by integer division, then GB as a float: 4096-byte blocks ×
        // 16,777,216 blocks = 65,536 MB = 64.0 GB.
        val totalSize = (blockSize * blockCount / 1024.toLong() / 1024.toLong()).toFloat() / 1024f
        val avaliableSize = (blockSize * availableBlocks / 1024.toLong() / 1024.toLong()) / 1024f

        val decimal = 10f

        // Keeps one decimal: 12.34 becomes 123.4, rounds to 123 and is shown as 12.3; used size is
        // derived from the rounded figures.
        val roundTotal = (totalSize * decimal).roundToInt() / decimal
        val roundAvaliableSize = (avaliableSize * decimal).roundToInt() / decimal
        val roundUsedSize = ((roundTotal - roundAvaliableSize) * decimal).roundToInt() / decimal

        // The percentage uses the unrounded sizes and is truncated: 64.0 total and 16.0 free gives
        // 75.
        mView.showMemeorySize(
            roundAvaliableSize,
            roundUsedSize,
            (((totalSize - avaliableSize) / totalSize) * 100).toInt()
        )
    }

    /**
     * init downloadlist
     */
    private fun initDownloadQueue() {
        getDownloadList()
    }

    /**
     * Only unfinished items with no downloader registered under their id get a new one, so a
     * reload does not queue an item twice.
     */
    private fun getDownloadList() {
        downloadItems.forEach {
            //判断是否下载完成
            if (!it.isComplete) {
                // 判断是否已经添加到队列
                if (DownloaderManager.getInstance().getDownloader(it.id) == null) {
                    val downloader = DownloadUtil.getDownloaderByType(it)
                    mView.addToDownload(downloader)
                }
            }
        }

        //初始化选中列表
        checkList = MutableList(downloadItems.size) { false }
        // Selection is reset to all false at the current list size before the view gets both
        // lists.
        mView.refreshList(downloadItems, checkList)
    }

    /**
     * Per item, the downloader, its directory, its record row and the in-memory entry are removed
     * in that order. The course record is then deleted if no items remain; otherwise its
     * completCount is set to the number of remaining complete items.
     */
    private fun delteDownlodItems(waitToDeleteItems: List<DownloadItem>) {
        val context: Context = BaseApplication.getApplication()
        addDisposableObserver(
            Completable.create { emitter ->
                waitToDeleteItems.forEach {
                    DownloaderManager.getInstance().deleteDownloader(it.id)
                    DownloadUtil.deleteDir(it.path)
                    CommonDatabaseHelper.getInstance(context).recordDao().deleteRecord(it)
                    removeDownloadItem(it)
                }
                val courseRecord = DownloadDbBiz.getCourseRecord(courseId)

                if (downloadItems.isEmpty()) {
                    CommonDatabaseHelper.getInstance(context).courseRecordDao().delete(courseRecord)
                } else {
                    val completCount = downloadItems.count { it.isComplete }
                    courseRecord.completCount = completCount
                    CommonDatabaseHelper.getInstance(context).courseRecordDao()
                        .updateRecord(courseRecord)
                }

                emitter.onComplete()
            }
                .compose(RxTools.completableTransformer())
                .subscribe {
                    // FragmentDownloadPresenter handles code 1120 by unticking the matching
                    // resources and reloading; checkList is rebuilt here, after the list has
                    // shrunk.
                    RxBus.getInstance().send(RxBus.Event(1120, waitToDeleteItems))
                    checkList = MutableList(downloadItems.size) { false }
                    mView.refreshAfterDelete(downloadItems, checkList)
                }
        )
    }

    /**
     * Removing through the iterator avoids a ConcurrentModificationException; every entry sharing
     * the id is removed, not only the first.
     */
    private fun removeDownloadItem(downloadItem: DownloadItem) {
        downloadItems.iterator().run {
            forEach {
                if(it.id == downloadItem.id) remove()
            }
        }
    }

    /**
     * Ticked indices past the end of downloadItems are skipped by getOrNull; with nothing ticked
     * the delete task still runs and only touches the course record.
     */
    fun deleteItems() {
        val waitToDeleteItems: MutableList<DownloadItem> = mutableListOf()
        checkList.forEachIndexed { index, b ->
            if (b) {
                val downloadItem = downloadItems.getOrNull(index)
                downloadItem?.run { waitToDeleteItems.add(downloadItem) }
            }
        }
        delteDownlodItems(waitToDeleteItems)
    }
}
