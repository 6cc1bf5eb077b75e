/*
 * Backs a course's download-selection screen: it takes the course's downloadable resources from a
 * Bundle and flags each one as already queued or complete by matching resourceIds against download
 * records read from the database. Per-row checkbox state lives in a parallel list indexed like the
 * resource list. initData must run first, because it fills both lists, subscribes to delete events
 * and starts the database load. startDownload turns the chosen resources into DownloadItem
 * records, hands their downloaders to the view, persists the records and then broadcasts an event.
 * Separately, a media-browser connection to MusicPlayService reports the playing media id to the
 * view.
 */
package com.huawei.common.library.download.presenter

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.library.audio.MusicPlayService
import com.huawei.common.library.db.business.DownloadRecordUtil
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.db.entity.DownloadStatus
import com.huawei.common.library.download.contract.IFragmentDownload
import com.huawei.common.library.download.model.DownloadEntity
import com.huawei.common.library.download.utils.DownloadHelper
import com.huawei.common.library.download.utils.DownloadUtil
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action

import java.util.Collections

/**
 * onDestroy clears subscriptions only if this presenter is registered as an observer of a
 * lifecycle.
 */
class FragmentDownloadPresenter(private val mView: IFragmentDownload.View) : IFragmentDownload.Presenter,
    DefaultLifecycleObserver {
    private var downloadEntitieList: List<DownloadEntity> = ArrayList<DownloadEntity>()
    /**
     * Replaced wholesale on each database load and appended to by addDownloadItems in between.
     */
    private var downloadItems: MutableList<DownloadItem> = ArrayList<DownloadItem>()    //课程下已下载的视频数据
    var courseId: String?=null
    private var courseName:String ?= null
    private var courseCover:String ?= null  //课程封面
    /**
     * Index i holds the check state of downloadEntitieList[i], so both lists must keep the same
     * length and order.
     */
    private var checkList: MutableList<Boolean> = ArrayList()      //fragment的选择列表
    private val mCompositeDisposable = CompositeDisposable()
    private var courseType: String?=null
    private var mMediaBrowserCompat: MediaBrowserCompat? = null
    private var mMediaController: MediaControllerCompat? = null
    private fun addDisposableObserver(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }

    private fun getUserName(): String? {
        val environment = CAppProxy.getEnvironment()
        return environment?.userName
    }

    /**
     * Returns true for an empty list, so the select-all checkbox is disabled when there are no
     * resources.
     */
    private fun isAllAddToDownload(): Boolean {
        for (item in downloadEntitieList) {
            if (!item.isAddToDownload) return false
        }

        return true
    }


    /**
     * With a null bundle nothing happens, including no event subscription and no database load.
     */
    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            courseId = bundle.getString("edxCourseId")
            courseName=bundle.getString("course_name")
            courseCover=bundle.getString("course_cover")
            courseType=bundle.getString("course_type")
            downloadEntitieList = bundle.getParcelableArrayList("download_resource_list")
                ?: ArrayList()
            // Every row starts unchecked; three resources give [false, false, false].
            checkList = ArrayList(Collections.nCopies(downloadEntitieList.size, false))
            mView.setData(downloadEntitieList, checkList)
            observeRxBusEvent()
            getDownloadItemFromDb()

        }
    }

    private fun getDownloadItemFromDb() {
        // A missing course id or no resources shows the empty state and skips the database query.
        if (courseId.isNullOrEmpty() || downloadEntitieList.isEmpty()) {
            mView.showEmpty()
            return
        }
        val disposable = DownloadRecordUtil.getDownloadItems(courseId)
            .subscribe({ result ->

                downloadItems = result
                // Flags are reset before re-marking, so resources whose records were deleted
                // return to the not-added state.
                downloadEntitieList.forEach { item ->
                    item.isAddToDownload = false
                    item.isComplete = false
                }
                refreshVideoList()

            })
        addDisposableObserver(disposable)


    }

    /**
     * Matches records to resources by resourceId alone; for each match it sets the added flag and
     * copies completion when the record is complete.
     */
    private fun refreshVideoList() {
        downloadItems.forEach { downloadItem ->
            downloadEntitieList.forEach { downloadEntity ->
                if (downloadEntity.resourceId == downloadItem.resourceId) {
                    downloadEntity.isAddToDownload = true
                    if (downloadItem.isComplete) {
                        downloadEntity.isComplete = true
                    }
                }
            }
        }
        mView.updateData()
        // The select-all checkbox stays enabled only while at least one resource is not yet added.
        mView.updateCheckBoxEnable(!isAllAddToDownload())
    }

    /**
     * Marks the entities as added before anything is persisted; with initPause the new downloaders
     * are paused and a Wi-Fi toast replaces navigation to the download manager.
     */
    fun startDownload(downloadEntities: List<DownloadEntity>, initPause: Boolean = false) {
        if (downloadEntities.isEmpty()) {
            return
        }
        val newDownloadItems: MutableList<DownloadItem> = mutableListOf()
        for (downloadEntity in downloadEntities) {
            downloadEntity.isAddToDownload = true
            // The cache path and record id both derive from this key, and the id is what the view
            // receives with each downloader.
            val downloadKey = DownloadHelper.getDownloadKey(downloadEntity.downloadUrl, downloadEntity.downloadId)
            val filePath = DownloadUtil.getCacheDir(downloadKey)
            val id = DownloadUtil.generateId(downloadKey, downloadEntity.resourceId)
            val downloadItem =
                DownloadItem()
            downloadItem.id = id
            downloadItem.url = downloadEntity.downloadUrl
            downloadItem.downloadId = downloadEntity.downloadId
            downloadItem.courseId = courseId
            downloadItem.itemName = downloadEntity.resourceName
            downloadItem.path = filePath
            downloadItem.downloadStatus = DownloadStatus.STATUS_WAITING
            downloadItem.resourceId = downloadEntity.resourceId
            downloadItem.blockKey = downloadEntity.blockKey
            downloadItem.parentId = downloadEntity.parentId
            // Records the time the task was queued, in epoch milliseconds.
            downloadItem.add_time = System.currentTimeMillis()
            downloadItem.mobileRank = downloadEntity.mobileRank
            downloadItem.resourceType = downloadEntity.resourceType
            downloadItem.userName = getUserName()
            downloadItem.resourceTime = downloadEntity.resourceTime
            newDownloadItems.add(downloadItem)
        }
        mView.updateData()
        mView.updateCheckBoxEnable(!isAllAddToDownload())
        if (initPause) {
            mView.toastWifiDownload()
        } else {
            mView.goToDownloadManager()
        }
        addDownloadItems(newDownloadItems, initPause)
    }


    private fun addDownloadItems(newDownloadItems: List<DownloadItem>, initPause: Boolean
    ) {
        // Keeps the in-memory records in step with what is being written until the next database
        // load replaces them.
        downloadItems.addAll(newDownloadItems)
        addToDownloadList(newDownloadItems, initPause)
        addItemToDb(newDownloadItems)
    }

    /**
     * 添加到下载列表
     */
    private fun addToDownloadList(
        newDownloadItems: List<DownloadItem>, initPause: Boolean
    ) {
        for (item in newDownloadItems) {
            // Items with no downloader for their type are still written to the database but never
            // reach the view.
            val downloader = DownloadUtil.getDownloaderByType(item)
            if (initPause) {
                downloader?.onPause()
            }
            if (downloader != null) {
                mView.addToDownload(item.id, downloader)
            }
        }
    }

    /**
     * 更新到数据库
     */
    private fun addItemToDb(newDownloadItems: List<DownloadItem>) {
        val disposable =
            DownloadHelper.addItemToDb(newDownloadItems, courseId, getUserName(),courseCover,courseName,courseType)
                .subscribe(Action {

                    // The event goes out only after the database insert completes successfully.
                    CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_ADD_NEW_DOWNLOAD_TASK))
                })
        addDisposableObserver(disposable)
    }


    /**
     * The checkbox reads checked only if every not-yet-added row is checked, and count is the
     * number of checked not-added rows; rows [added, checked, unchecked] give false, enabled, 1.
     * Rows past the end of checkList neither clear the state nor count.
     */
    fun checkState() {
        var checkBoxState = true
        var buttonEnable = false
        var count = 0
        downloadEntitieList.forEachIndexed { index, downloadEntity ->
            if (downloadEntity.isAddToDownload) return@forEachIndexed
            val checked = checkList.getOrNull(index)
            if (checked == false) {
                checkBoxState = false
            } else if (checked == true) {
                buttonEnable = true
                count++
            }
        }
        mView.updateCheckBoxState(checkBoxState)
        mView.updateButtonEnable(buttonEnable, count)

    }

    fun confirmDownload() {
        val checkedList = mutableListOf<DownloadEntity>()
        downloadEntitieList.forEachIndexed { index, downloadEntity ->
            val checked = checkList.getOrNull(index)
            // Already-added rows are skipped even if their check flag is still set, for example
            // after selectAll.
            if (!downloadEntity.isAddToDownload && checked == true) {
                checkedList.add(downloadEntity)
            }
        }
        if (checkedList.isNotEmpty()) {
            mView.checkForDownload(checkedList)
        }
    }

    /**
     * Also sets flags of already-added rows; checkState and confirmDownload ignore those rows.
     */
    fun selectAll(isChecked: Boolean) {
        checkList.forEachIndexed { index, _ ->
            checkList[index] = isChecked
        }
        mView.updateData()
    }


    private fun observeRxBusEvent() {
        val disposable = CommonRxBus.getInstance().toObserverable()
            .subscribe { event ->
                if (event.getCode() == CommonActionType.RXBUS_EVENT_DOWNLOAD_DELETE) {

                    // The event content is cast without checking its element type.
                    @Suppress("UNCHECKED_CAST")
                    val deletedItems = event.content as List<DownloadItem>?
                    deletedItems?.forEach { deletedItem ->
                        downloadEntitieList.forEachIndexed { index, downloadEntity ->
                            if (downloadEntity.courseId == deletedItem.courseId &&
                                downloadEntity.resourceId == deletedItem.resourceId) {
                                // Unchecks rows matching a deleted record on both course and
                                // resource id; the following reload clears their added flags.
                                checkList[index] = false
                            }
                        }
                    }
                    getDownloadItemFromDb()
                }

            }
        addDisposableObserver(disposable)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // clear disposes all subscriptions but leaves the container usable.
        mCompositeDisposable.clear()
    }

    fun bindMediaBrowser(context: Context) {
        // The browser is created once; later calls reconnect the same instance with the context
        // captured first.
        if (mMediaBrowserCompat == null) {
            val mConnectionCallback: MediaBrowserCompat.ConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
                override fun onConnected() {
                    try {
                        mMediaController =
                            MediaControllerCompat(context, mMediaBrowserCompat!!.sessionToken)
                                mMediaController?.registerCallback(
                            mMediaControllerCallback
                        )
                        // Pushes the current metadata immediately so the view does not wait for
                        // the next change.
                        refreshMediaMetadata(mMediaController?.metadata)
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }

            mMediaBrowserCompat = MediaBrowserCompat(
                context, ComponentName(context, MusicPlayService::class.java),
                mConnectionCallback, null
            )
        }
        mMediaBrowserCompat?.connect()
    }

    fun disconnectMediaBrowser() {
        mMediaBrowserCompat?.disconnect()
        // The controller reference is kept; a later connection replaces it.
        mMediaController?.unregisterCallback(mMediaControllerCallback)
    }

    private fun refreshMediaMetadata(metadata: MediaMetadataCompat?) {
        mView.refreshMediaControllerMediaId(metadata?.description?.mediaId)
    }

    /**
     * As a property it is initialized at construction, before any connection callback can use it.
     */
    private val mMediaControllerCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            super.onMetadataChanged(metadata)
            refreshMediaMetadata(metadata)
        }
    }
}
