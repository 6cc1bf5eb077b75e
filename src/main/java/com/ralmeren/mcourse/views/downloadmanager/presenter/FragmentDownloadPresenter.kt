/*
 * Drives a course resource picker. The launch bundle supplies the course and its downloadable
 * resources as DownloadEntity objects, each paired by index with a checkList flag. Entities are
 * flagged isAddToDownload and isComplete by matching resourceId against the course's stored
 * DownloadItem records, and queued entities are left out of select-all state and confirmation.
 * Starting a download builds a DownloadItem per entity and gives the view a downloader for each.
 * It then inserts the records, plus a course record if none exists, and sends RxBus code 1124.
 * RxBus code 1120, carrying deleted items, unticks matching entries and reloads the records.
 */
package com.ralmeren.mcourse.views.downloadmanager.presenter

import android.content.Context
import android.os.Bundle

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.base.BaseApplication
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mcourse.views.downloadmanager.contract.IFragmentDownloadView
import com.ralmeren.mcourse.views.downloadmanager.model.DownloadEntity
import com.huawei.common.library.db.CommonDatabaseHelper
import com.ralmeren.module.db.bissiness.DownloadDbBiz
import com.ralmeren.module.db.bissiness.DownloadRecordUtil
import com.huawei.common.library.db.entity.CourseItem
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.db.entity.DownloadStatus
import com.ralmeren.module.download.utils.DownloadUtil
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.Completable
import io.reactivex.functions.Consumer

class FragmentDownloadPresenter : BaseRxPresenter<IFragmentDownloadView>() {
    /**
     * Read from LoginPrefs on every access rather than cached.
     */
    private val userName: String? get() = LoginPrefs.getInstance().username

    var courseId: String? = null
    private var courseName: String? = null
    private var courseCover: String? = null
    /**
     * Indices line up with checkList, which initData sizes to this list.
     */
    private var downloadEntitieList: MutableList<DownloadEntity> = mutableListOf()

    private var downloadItems: MutableList<DownloadItem> = mutableListOf()

    private var checkList: MutableList<Boolean> = mutableListOf()

    /**
     * A missing resource list becomes an empty one, which getDownloadItemFromDb treats as the
     * empty state.
     */
    override fun initData(bundle: Bundle?) {
        bundle?.run {
            courseId = bundle.getString("course_id")
            courseName = bundle.getString("course_name")
            courseCover = bundle.getString("course_cover")
            downloadEntitieList = bundle.getParcelableArrayList<DownloadEntity>("download_resource_list") ?: mutableListOf()
            checkList = MutableList(downloadEntitieList.size) { _ -> false }
            mView.setData(downloadEntitieList, checkList)
            observeRxBusEvent()
            getDownloadItemFromDb()

        }
    }

    private fun getDownloadItemFromDb() {
        // With no course id or no resources the view shows its empty state and no records are
        // queried.
        if (courseId.isNullOrEmpty() || downloadEntitieList.isEmpty()) {
            mView.showEmpty()
            return
        }

        addDisposableObserver(
            DownloadRecordUtil.getDownloadItems(courseId)
                .subscribe(Consumer { itemEntityList ->
                    downloadItems = itemEntityList
                    //去除上面列表的状态
                    downloadEntitieList.forEach {
                        // Flags are cleared first, so resources whose records were deleted
                        // elsewhere stay unflagged after refreshVideoList reapplies flags from the
                        // fresh records.
                        it.isAddToDownload = false
                        it.isComplete = false
                    }
                    refreshVideoList()
                })
        )
    }

    /**
     * create download items for the given entities and queue them
     */
    fun startDownload(downloadEntities: List<DownloadEntity>) {
        // An empty list leaves view and state untouched.
        if (downloadEntities.isEmpty()) return
        val checkDownloadItem = mutableListOf<DownloadItem>()

        downloadEntities.forEach {
            // Flagged before the view updates, so isAllAddToDownload already counts these
            // entities.
            it.isAddToDownload = true
            // downloadId, when non-empty, is the key for the cache directory and the item id; the
            // item's url field still stores downloadUrl.
            val url = if (it.downloadId.isNullOrEmpty()) it.downloadUrl else it.downloadId
            val cacheDir = DownloadUtil.getCacheDir(url)
            val itemId: Int = DownloadUtil.generateId(
                url,
                userName
            )
            val downloadItem = DownloadItem().apply {
                id = itemId
                this.url = it.downloadUrl
                this.downloadId = it.downloadId
                this.courseId = this@FragmentDownloadPresenter.courseId
                itemName = it.resourceName
                path = cacheDir
                downloadStatus = DownloadStatus.STATUS_WAITING
                resourceId = it.resourceId
                blockKey = it.blockKey
                parentId = it.parentId
                add_time = System.currentTimeMillis()
                mobileRank = it.mobileRank
                resourceType = it.resourceType
                userName = this@FragmentDownloadPresenter.userName
                resourceTime = it.resourceTime
            }
            checkDownloadItem.add(downloadItem)
        }
        // The view is refreshed and sent to the manager screen before the items reach
        // downloadItems and the database.
        mView.updateData()
        //判断跳转和选择框是否可选
        mView.updateCheckBoxEnable(!isAllAddToDownload())
        mView.goToDownloadManager()
        addDownloadItems(checkDownloadItem)
    }

    /**
     * In-memory list first, then downloaders via the view, then the database task.
     */
    private fun addDownloadItems(newDownloadItems: List<DownloadItem>) {
        this.downloadItems.addAll(newDownloadItems)
        addToDownloadList(newDownloadItems)
        addItemToDb(newDownloadItems)
    }

    /**
     * add item to downlist
     */
    private fun addToDownloadList(newDownloadItems: List<DownloadItem>) {
        // An item whose getDownloaderByType result is null gets no downloader from the view but is
        // still inserted into the database.
        newDownloadItems.forEach {
            val downloader = DownloadUtil.getDownloaderByType(it)
            downloader?.run {
                mView.addToDownload(it.id, downloader)
            }
        }
    }

    /**
     * add newDownloadItems to db
     */
    private fun addItemToDb(newDownloadItems: List<DownloadItem>) {
        val context: Context = BaseApplication.getApplication()

        addDisposableObserver(
            Completable.create { emitter ->
                newDownloadItems.forEach {
                    CommonDatabaseHelper.getInstance(context).recordDao().insertRecord(it)
                }

                //如果之前没创建courserecord
                val courseRecord = DownloadDbBiz.getCourseRecord(courseId)
                // A course record is created only when none exists for courseId, with type fixed
                // to mooc; an existing record is left unchanged.
                if (courseRecord == null) {
                    val courseRecord = CourseItem().apply {
                        this.courseId = this@FragmentDownloadPresenter.courseId
                        userName = this@FragmentDownloadPresenter.userName
                        courseCover = this@FragmentDownloadPresenter.courseCover
                        courseName = this@FragmentDownloadPresenter.courseName
                        type = "mooc"
                    }
                    CommonDatabaseHelper.getInstance(context).courseRecordDao().insertRecord(courseRecord)
                }

                emitter.onComplete()
            }
                .compose(RxTools.completableTransformer())
                .subscribe {
                    // Sent only after every insert and the course-record check have completed.
                    RxBus.getInstance().send(RxBus.Event(1124))
                }
        )
    }


    /**
     * Checks every record against every entity: a shared resourceId marks the entity queued, and
     * complete if that record is complete. courseId is not compared.
     */
    private fun refreshVideoList() {
        downloadItems.forEach { item ->
            downloadEntitieList.forEach { entity ->
                if (entity.resourceId == item.resourceId) {
                    entity.isAddToDownload = true
                    if (item.isComplete) entity.isComplete = true
                }
            }
        }
        mView.updateData()
        //判断跳转和选择框是否可选
        mView.updateCheckBoxEnable(!isAllAddToDownload())
    }


    /**
     * True for an empty list, so with no resources updateCheckBoxEnable receives false.
     */
    private fun isAllAddToDownload(): Boolean {
        return downloadEntitieList.all {
            it.isAddToDownload
        }
    }

    /**
     * Queued entities are skipped. isAll stays true unless an unqueued entity's flag is false, so
     * it is also true when every entity is queued. hasCheck turns true on any ticked unqueued
     * entity: flags [queued, true, false] give isAll false and hasCheck true.
     */
    fun checkState() {

        var isAll = true
        var hasCheck = false

        downloadEntitieList.forEachIndexed { index, downloadEntity ->
            //已经被添加到列表的不去判断选中状态
            if (downloadEntity.isAddToDownload) return@forEachIndexed
            //全选
            if (checkList.getOrNull(index) == false) {
                isAll = false
            } else if (checkList.getOrNull(index) == true) {
                //有选中
                hasCheck = true
            }
        }

        mView.updateCheckBoxState(isAll)
        mView.updateButtonEnable(hasCheck)
    }

    /**
     * Collects ticked, not-yet-queued entities in list order; the view is called only when at
     * least one exists.
     */
    fun confirmDownload() {
        val waitToDownloadList = mutableListOf<DownloadEntity>()
        downloadEntitieList.forEachIndexed { index, downloadEntity ->
            //已经被添加到列表的不去判断选中状态
            if (downloadEntity.isAddToDownload) return@forEachIndexed
            //选中
            if (checkList.getOrNull(index) == true) {
                waitToDownloadList.add(downloadEntity)
            }
        }
        if (waitToDownloadList.isNotEmpty()) {
            mView.checkForDownload(waitToDownloadList)
        }

    }

    /**
     * Sets every flag, including those of queued entities, which checkState and confirmDownload
     * ignore.
     */
    fun selectAll(isChecked: Boolean) {
        for (i in checkList.indices) {
            checkList[i] = isChecked
        }
        mView.updateData()
    }

    private fun observeRxBusEvent() {
        addDisposableObserver(
            RxBus.getInstance().toObserverable().subscribe(Consumer { event ->
                when (event.code) {
                    1120 -> {
                        // A null payload skips unticking but still reloads; entries are unticked
                        // where both courseId and resourceId match a deleted item.
                        val deleteList = event.content as List<DownloadItem>?
                        deleteList?.run {
                            deleteList.forEach { itemToDelete ->
                                downloadEntitieList.forEachIndexed { index, itemState ->
                                    if (itemState.courseId == itemToDelete.courseId && itemState.resourceId == itemToDelete.resourceId)
                                        checkList[index] = false
                                }
                            }
                        }
                        getDownloadItemFromDb()
                    }
                }
            })
        )
    }
}
