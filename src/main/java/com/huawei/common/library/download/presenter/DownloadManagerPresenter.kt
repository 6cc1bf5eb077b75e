/*
 * Backs a course's offline download screen. initData reads the course fields from the bundle,
 * reports storage space, subscribes to the shared RxBus and loads the course's last offline record
 * off the main thread. initDownloadItems loads the course's download items, queues unfinished ones
 * and resets checkList, a list of selection flags kept index-for-index with downloadItems that
 * deleteItems reads. Deletion clears downloaders, directories and database rows in the background,
 * then shrinks the in-memory list and broadcasts a delete event. Every subscription goes into one
 * CompositeDisposable, which is cleared only in onDestroy, so the presenter has to be observing a
 * lifecycle.
 */
package com.huawei.common.library.download.presenter

import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.library.db.CommonDatabaseHelper
import com.huawei.common.library.db.business.DownloadDbBiz
import com.huawei.common.library.db.business.DownloadRecordUtil
import com.huawei.common.library.db.business.OfflineRecordManager
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.db.entity.DownloadStatus
import com.huawei.common.library.db.entity.OfflineRecord
import com.huawei.common.library.download.contract.IDownloadManager
import com.huawei.common.library.download.manager.DownloaderManager
import com.huawei.common.library.download.utils.DownloadUtil
import com.huawei.common.library.listener.NetworkChangeReceiver
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.rxjava.RxTools
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import kotlin.math.roundToInt

/**
 * <pre>
 * desc   : 下载管理页面（缓存课程页面）
 * </pre>
 */
class DownloadManagerPresenter(private val mView: IDownloadManager.View) : IDownloadManager.Presenter,
    DefaultLifecycleObserver {

    private val offlineRecordManager by lazy { OfflineRecordManager() }
    /**
     * Last-study record, set asynchronously by initData and replaced by saveRecentlyResourceId; it
     * can still be null when the first resource update arrives.
     */
    private var offlineRecord: OfflineRecord? = null

    var courseId: String? = null
    var courseName: String? = null
    var courseCover: String? = null
    var courseType: String? = null
    /**
     * Replaced as a whole on each load; entry i lines up with checkList entry i until the next
     * reset.
     */
    var downloadItems: MutableList<DownloadItem> = ArrayList()
    /**
     * This same list instance is handed to the view in refreshList and refreshAfterDelete, and
     * deleteItems reads its true entries by index.
     */
    private var checkList = ArrayList<Boolean>()
    private val mCompositeDisposable = CompositeDisposable()

    private fun addDisposableObserver(observer: Disposable) {
        mCompositeDisposable.add(observer)
    }

    /**
     * With a null bundle no fields are set, so courseId stays null and the record lookup below is
     * skipped.
     */
    override fun initData(bundle: Bundle?) {
        bundle?.let {
            courseId = it.getString("edxCourseId")
            courseName = it.getString("course_name")
            courseCover = it.getString("course_cover")
            courseType = it.getString("course_type")
            val isFromMyDownload = it.getBoolean("from_my_download", false)
            mView.showCourseName(courseName)
            mView.initIsFormMyDownload(isFromMyDownload)

            getSdCardSize()
            mView.getScreenCapture(courseId)

            observeRxBus()
        }
        //缓存记录
        courseId?.let { courseId ->
            val observer = Observable.create<OfflineRecord> { emitter ->
                offlineRecordManager.getRecord(courseId)?.let {
                    emitter.onNext(it)
                } ?: run {
                    // When no record exists the stream completes without a value, so the
                    // subscriber never runs and offlineRecord stays null.
                    emitter.onComplete()
                }
            }.compose(RxTools.ioToMain())
                .subscribe {
                    offlineRecord = it
                    mView.updateLastRecord(it)
                }
            addDisposableObserver(observer)
        }
    }

    /**
     * A null resourceId does nothing. An existing record keeps its courseId, while user and
     * resource are always overwritten, and the cached copy is updated at once, before the
     * background write finishes.
     */
    override fun saveRecentlyResourceId(resourceId: String?) {
        resourceId?.let { it ->
            val record = offlineRecord ?: OfflineRecord()
            if (record.courseId.isNullOrEmpty()) {
                record.courseId = courseId
            }
            record.userId = CAppProxy.getEnvironment().userName
            record.resourceId = resourceId
            offlineRecord = record
            val observer = Completable.create {
                offlineRecordManager.updateRecord(record)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
            addDisposableObserver(observer)
        }
    }

    /**
     * The result is copied into a fresh ArrayList, so removeDownloadItem can later remove entries
     * from a list this presenter owns.
     */
    fun initDownloadItems() {
        val observer = DownloadRecordUtil.getDownloadItems(courseId)
            .subscribe {
                downloadItems = ArrayList(it)
                initDownloadQueue()
            }
        addDisposableObserver(observer)
    }

    /**
     * Measures the internal data partition from Environment.getDataDirectory, not removable
     * storage. Example: blockSize 4096, 16,777,216 blocks and 4,194,304 available give 64.0 GB
     * total, 16.0 GB free, 48.0 GB used and a useRate of 75.
     */
    private fun getSdCardSize() {
        var sdTotalSize = 0f
        var sdAvailableSize = 0f
        val useSize: Float
        val useRate: Int

        // The Long getters exist from API 18; older versions fall back to the int getters widened
        // to Long.
        val isJB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
        val dir = Environment.getDataDirectory()
        val pathName = dir.path
        val statFs = StatFs(pathName)
        val blockSize: Long = if (isJB) {
            statFs.blockSizeLong
        } else {
            statFs.blockSize.toLong()
        }
        val blocks: Long = if (isJB) {
            statFs.blockCountLong
        } else {
            statFs.blockCount.toLong()
        }
        val availableBlocks: Long = if (isJB) {
            statFs.availableBlocksLong
        } else {
            statFs.availableBlocks.toLong()
        }

        // Multiplying as Long avoids int overflow, and the integer divisions drop any fraction of
        // a MB before the conversion to float.
        sdTotalSize = (blocks * blockSize / 1024 / 1024).toFloat()           //单位MB
        sdTotalSize /= 1024f                                        //单位GB
        sdAvailableSize = (availableBlocks * blockSize / 1024 / 1024).toFloat()  //单位MB
        sdAvailableSize /= 1024f                                    //单位GB

        // 保留一位小数
        val bdTotalSize = (sdTotalSize * 10).roundToInt() / 10f
        val bdAvailableSize = (sdAvailableSize * 10).roundToInt() / 10f
        // Used space comes from the two rounded values, so the shown used and free figures add up
        // to the shown total, e.g. 63.97 and 15.96 round to 64.0 and 16.0, giving 48.0.
        useSize = ((bdTotalSize - bdAvailableSize) * 10).roundToInt() / 10f

        // Uses the unrounded sizes and truncates toward zero; a total of 0 makes the ratio NaN,
        // which toInt turns into 0.
        useRate = (((sdTotalSize - sdAvailableSize) / sdTotalSize) * 100).toInt()

        mView.showMemeorySize(bdAvailableSize, useSize, useRate)
    }

    /**
     * 将未完成的缓存项放至下载队列
     */
    private fun initDownloadQueue() {
        getDownloadList()
    }

    private fun getDownloadList() {
        downloadItems.forEach {
            // Items already tracked by DownloaderManager are skipped, so a reload after an
            // add-task event does not create a second downloader for a running item.
            if (!it.isComplete && DownloaderManager.getInstance().getDownloader(it.id) == null) {
                val downloader = DownloadUtil.getDownloaderByType(it)
                mView.addToDownload(downloader)
            }
        }
        // A new all-false list sized to the current items clears any selection on every reload.
        checkList = ArrayList(Collections.nCopies(downloadItems.size, false))
        mView.refreshList(downloadItems, checkList)
    }

    fun deleteItems() {
        // Keeps the items at the indexes flagged true; getOrNull drops flags past the end, so
        // flags [false, true, true] over two items select only item 1.
        val waitToDeleteItems = checkList.mapIndexedNotNull { index, value ->
            if (value) downloadItems.getOrNull(index) else null
        }
        delteDownlodItems(waitToDeleteItems)
    }

    /**
     * 删除所有选中下载项
     */
    private fun delteDownlodItems(waitToDeleteItems: List<DownloadItem>) {
        val context = CAppProxy.getApplication()
        // Matched by id against the list as it stands now, before the background work starts.
        val remainingItems = downloadItems.filter { d -> waitToDeleteItems.none { w -> w.id == d.id } }
        // After deleting each item, the course record is removed if nothing remains, otherwise
        // completCount is recounted, e.g. five items with two complete, minus one complete item,
        // leaves four items and a completCount of 1.
        val observer = Completable.create { emitter ->
            waitToDeleteItems.forEach {
                // 从下载池和下载管理和文件中除去相应记录
                DownloaderManager.getInstance().deleteDownloader(it.id)
                DownloadUtil.deleteDir(it.path)
                CommonDatabaseHelper.getInstance(context).recordDao().deleteRecord(it)
            }
            val record = DownloadDbBiz.getCourseRecord(courseId)
            if (remainingItems.isEmpty()) {
                CommonDatabaseHelper.getInstance(context).courseRecordDao().delete(record)
            } else {
                record.completCount = remainingItems.count { cacheItem -> cacheItem.isComplete }
                CommonDatabaseHelper.getInstance(context).courseRecordDao().updateRecord(record)
            }
            emitter.onComplete()
        }.compose(RxTools.completableTransformer())
            .subscribe(Action {
                // The in-memory list changes only after the database and file work has completed.
                waitToDeleteItems.forEach { removeDownloadItem(it) }
                // This presenter's own bus subscriber has no branch for this code, so only other
                // listeners react to it.
                CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_DOWNLOAD_DELETE, waitToDeleteItems))
                // Resized to the shrunk list so the indexes line up again.
                checkList = ArrayList(Collections.nCopies(downloadItems.size, false))
                mView.refreshAfterDelete(downloadItems, checkList)
            })
        addDisposableObserver(observer)
    }

    /**
     * Removes through the iterator so the list can change during the loop, and it removes every
     * entry that shares the id.
     */
    private fun removeDownloadItem(downloadItem: DownloadItem) {
        downloadItems.iterator().apply {
            while (hasNext()) {
                if (next().id == downloadItem.id) remove()
            }
        }
    }

    //观察事件
    private fun observeRxBus() {
        // Receives every event on the shared bus; codes without a branch below are ignored.
        val observer = CommonRxBus.getInstance().toObserverable()
            .subscribe {
                val code = it.code
                val content = it.content
                when (code) {
                    // 刷新下载列表
                    CommonActionType.RXBUS_EVENT_ADD_NEW_DOWNLOAD_TASK -> {
                        // A full reload queues any new unfinished items and clears the selection.
                        initDownloadItems()
                    }

                    // 更新最近学习记录
                    CommonActionType.RXBUS_EVENT_UPDATE_RESOURCE -> {
                        if (content is DownloadItem) {
                            // Matching by resourceId limits this to items of this course, so
                            // events for other courses change nothing.
                            val item = downloadItems.find { downloadItem -> downloadItem.resourceId == content.resourceId }
                            item?.let {
                                saveRecentlyResourceId(it.resourceId)
                                // saveRecentlyResourceId has already updated offlineRecord in
                                // memory, so the view sees the new resource before the database
                                // write completes.
                                mView.updateLastRecord(offlineRecord)
                            }
                        }
                    }
                    // 重新开始下载任务
                    CommonActionType.RXBUS_EVENT_NETWORK_CHANGE -> {
                        // Only a Wi-Fi payload restarts the tasks.
                        if (content == NetworkChangeReceiver.NETWORK_STATE_WIFI) {
                            mView.restartTasks()
                        }
                    }
                    // 单个任务下载完成
                    CommonActionType.RXBUS_EVENT_DOWNLOAD_FILE_SUCCESS -> {
                        if (content is DownloadItem) {
                            // Only the in-memory status changes here; the database is not written.
                            downloadItems.find { d -> d.resourceId == content.resourceId }?.apply {
                                downloadStatus = DownloadStatus.STATUS_COMPLETE
                                refreshCompletedStatus()
                            }
                        }
                    }
                }
            }
        addDisposableObserver(observer)
    }

    override fun refreshCompletedStatus() {
        // The button shows while at least one item is unfinished; an empty list hides it.
        val isDownloading = downloadItems.any { !it.isComplete }
        mView.updateAllButtonVisible(isDownloading)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onDestroy(owner)
        // clear disposes every subscription but leaves the container usable for later additions.
        mCompositeDisposable.clear()
    }
}
