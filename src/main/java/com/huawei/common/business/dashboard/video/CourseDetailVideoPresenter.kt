/*
 * Builds a chapter, section and video list from the cached course tree for the view, and marks
 * where the learner last studied. getVideoComponents reads the tree on a worker thread and keeps
 * only leaves in video_block_set whose data is VideoData not in "audio" play mode. It stores every
 * matching chapter, section and video in videoComponents, and then, in parallel, loads download
 * states from the database. After a non-empty list is shown, getLastStudyComponent joins the local
 * learning record with the remote last-accessed unit, picks a block and asks the view to scroll to
 * it. An event-bus subscription made at construction forwards completion and download events.
 * Every subscription sits in one CompositeDisposable that release clears.
 */
package com.huawei.common.business.dashboard.video

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.fetchAllMatchedLeafComponents
import com.huawei.common.base.model.course.fetchAllTypeLeafComponents
import com.huawei.common.base.model.course.video_block_set
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.base.service.CApi
import com.huawei.common.business.dashboard.video.model.LastAccessedResponse
import com.huawei.common.business.dashboard.video.model.VideoBlock
import com.huawei.common.business.dashboard.video.model.VideoChapter
import com.huawei.common.business.dashboard.video.model.VideoSection
import com.huawei.common.library.db.business.DownloadDbBiz
import com.huawei.common.library.db.business.LearningRecordBiz
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.db.entity.LearningRecord
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.rxjava.RxTools
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

class CourseDetailVideoPresenter(private val view: CourseDetailVideoContract.View) :
    CourseDetailVideoContract.Presenter {
    /**
     * clear() in release disposes the current subscriptions but leaves the container usable, so
     * later calls still add and run.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * Flat list in tree order: chapter, then each section followed by its videos, then the next
     * section. The worker thread writes it and the last-study code reads it, so every access is
     * synchronized on the list itself.
     */
    private val videoComponents = ArrayList<CourseComponent>()
    /**
     * Set by the getVideoComponents worker and read later by the nearest-video search, which does
     * nothing while it is null.
     */
    private var treeCourseComponent: CourseComponent? = null
    /**
     * When true, each successful non-empty load also starts the last-study lookup.
     */
    var shouldFetchLastStudy: Boolean = true

    /**
     * This subscription starts in the constructor and is disposed only by release, together with
     * the other subscriptions.
     */
    init {
        // 监听完成状态和下载状态变更事件
        compositeDisposable.add(
            CommonRxBus.getInstance().toObserverable().subscribe { event ->
                when (event.code) {
                    CommonActionType.RXBUS_EVENT_COMPLETION_POSTED -> view.updateComplected()
                    CommonActionType.RXBUS_EVENT_DOWNLOAD_FILE_SUCCESS -> {
                        // If the content is not a DownloadItem, item is null and the view gets a
                        // null resource id.
                        val item = event.content as? DownloadItem
                        view.updateDownloadState(item?.resourceId, true)
                    }
                    CommonActionType.RXBUS_EVENT_DOWNLOAD_DELETE -> {
                        val item = event.content as? DownloadItem
                        view.updateDownloadState(item?.resourceId, false)
                    }
                }
            }
        )
    }


    /**
     * Two independent streams start here: the tree build and fetchDownloadStates. Either result
     * may reach the view first.
     */
    override fun getVideoComponents(courseId: String?) {
        compositeDisposable.add(
            Observable.create<MutableList<MultiItemEntity>> { emitter ->
                val builtComponents = ArrayList<CourseComponent>()
                val result = ArrayList<MultiItemEntity>()
                // A missing tree or a tree with no children skips the build, so the result is
                // empty and the view shows its empty state.
                treeCourseComponent = CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
                if (!(treeCourseComponent?.children.isNullOrEmpty())) {
                    treeCourseComponent?.children?.forEach { it ->
                        val videoList = ArrayList<CourseComponent>()
                        (it as CourseComponent).fetchAllMatchedLeafComponents(videoList) {
                            // A leaf counts as a video only if its type is in video_block_set, its
                            // data is VideoData and its playMode is not "audio". The same test
                            // recurs below and in the nearest-video search.
                            video_block_set.contains(it.type) && (it.data is VideoData) && (it.data as VideoData).playMode != "audio"
                        }
                        // A chapter is kept only if some leaf anywhere under it passes the test.
                        if (videoList.isNotEmpty()) {
                            val chapter = VideoChapter(it)
                            builtComponents.add(it)
                            // videoList is reused and cleared for each child, so each section sees
                            // only its own videos.
                            it.children?.forEachIndexed { index, courseComponent ->
                                videoList.clear()
                                (courseComponent as CourseComponent).fetchAllMatchedLeafComponents(
                                    videoList
                                ) {
                                    video_block_set.contains(it.type) && (it.data is VideoData) && (it.data as VideoData).playMode != "audio"
                                }
                                if (videoList.isNotEmpty()) {
                                    // The flag uses the index among all children. For children [A
                                    // without videos, B with videos], B gets false and no section
                                    // is marked first.
                                    val videoUnit = VideoSection(courseComponent, index == 0)
                                    builtComponents.add(courseComponent)
                                    // Video blocks are added to the chapter right after their
                                    // section as siblings, not nested under it.
                                    chapter.addSubItem(videoUnit)
                                    videoList.forEach {
                                        val videoBlock = VideoBlock(it)
                                        builtComponents.add(it)
                                        chapter.addSubItem(videoBlock)
                                    }
                                }
                            }
                            result.add(chapter)
                        }
                    }
                }
                // The list is filled only after the whole build, then swapped under the lock, so
                // readers never see a half-built list.
                synchronized(videoComponents) {
                    videoComponents.clear()
                    videoComponents.addAll(builtComponents)
                }
                emitter.onNext(result)
            }.compose(RxTools.ioToMain())
                .subscribe({
                    // An empty list shows the empty state and never starts the last-study lookup.
                    if (it.isNullOrEmpty()) {
                        view.showEmpty()
                    } else {
                        if (shouldFetchLastStudy) {
                            // The lookup is asynchronous, so any scroll request arrives after
                            // showData.
                            getLastStudyComponent(courseId)
                        }
                        view.showData(it)
                    }
                }, {
                    // 获取课程出错
                    view.showError(it)
                })
        )
        fetchDownloadStates(courseId)
    }

    private fun fetchDownloadStates(courseId: String?) {
        compositeDisposable.add(
            Observable.create<MutableMap<String, Boolean>> { emitter ->
                val items = DownloadDbBiz.getRecords(courseId)
                // Maps resourceId to isComplete. If two records share a resourceId, the later one
                // wins. Null records give an empty map.
                val result = HashMap<String, Boolean>()
                items?.forEach {
                    result[it.resourceId] = it.isComplete
                }
                emitter.onNext(result)
            }.compose(RxTools.ioToMain())
                .subscribe {
                    view.setDownloadStates(it)
                }
        )
    }

    override fun release() {
        compositeDisposable.clear()
    }

    /**
     * zip pairs the first item of each source. If either source fails, the empty error handler
     * runs and nothing scrolls.
     */
    fun getLastStudyComponent(courseId: String?) {
        // 获取最后学习视频block
        val localRecord = LearningRecordBiz.getLearningRecord(courseId)
        val remoteRecord = CApi.getLastStudyUnit(courseId)
        compositeDisposable.add(
            Observable.zip(localRecord, remoteRecord,
                BiFunction<LearningRecord, LastAccessedResponse, String> { learningRecord, lastAccessed ->
                    synchronized(videoComponents) {
                    //如果后台返回的lastVisitedModuleId匹配到视频类型，则取该block
                    val result = videoComponents.firstOrNull { component ->
                        component.id == lastAccessed.lastVisitedModuleId
                    }
                    // videoComponents holds chapters and sections as well as videos, so the remote
                    // id may match a section. The parent id saved as the unit is then the
                    // chapter's id.
                    if (result != null) {
                        saveLocalRecord(courseId, result.parent.id, result.id)
                        return@BiFunction result.id
                    }

                    // The remote module id matched nothing, so the local record is used, adjusted
                    // below when its unit disagrees with the remote one.
                    var blockId = learningRecord.blockId
                    //如果本地记录的unit与后台返回的不一致，则寻找属于后台返回unit的block
                    if (learningRecord.unitId != lastAccessed.lastVisitedModuleId) {
                        // Takes the first stored component whose parent is the remote module,
                        // saves it locally and uses its id. If there is none, the local blockId
                        // stays.
                        val lastVisitedBlock =
                            videoComponents.firstOrNull { it.parent.id == lastAccessed.lastVisitedModuleId }
                        lastVisitedBlock?.let {
                            saveLocalRecord(courseId, it.parent.id, it.id)
                            blockId = it.id
                        }
                        return@BiFunction blockId
                    }

                    return@BiFunction learningRecord.blockId
                    }
                }).compose(RxTools.ioToMain())
                .subscribe({
                    // 查找最后访问的block
                    var result = synchronized(videoComponents) {
                        // The chosen id may be a non-video block or absent from the list, which
                        // leads to the fallback search.
                        videoComponents.firstOrNull { component ->
                            component.id == it
                        }
                    }
                    // 如果返回最后访问block是非视频信息，则选择离最后访问block最近的视频block
                    if (result == null) {
                        // Collects all leaves in tree order. The loop has no break, so the last
                        // leaf with that id gives the index.
                        val components = ArrayList<CourseComponent>()
                        treeCourseComponent?.let { tree ->
                            tree.fetchAllTypeLeafComponents(components)
                        }
                        var index = -1
                        components.forEachIndexed { i, leaf ->
                            if (leaf.id == it) {
                                index = i
                            }
                        }
                        val size = components.size
                        var resultId = ""
                        // If the id is not among the leaves, resultId stays empty and nothing
                        // scrolls. With leaves [v1, html, v2] and id html, the backward pass finds
                        // v1. With [html, v2], it finds nothing, and the forward pass finds v2.
                        if (index != -1) {
                            // 获取离学习位置最近的视频组件
                            for (i in index downTo 0) {
                                val component = components[i]
                                if (video_block_set.contains(component.type) && component.data is VideoData && (component.data as VideoData).playMode != "audio") {
                                    resultId = component.id
                                    break
                                }
                            }
                            if (resultId.isEmpty()) {
                                for (i in index until size) {
                                    val component = components[i]
                                    if (video_block_set.contains(component.type) && component.data is VideoData && (component.data as VideoData).playMode != "audio") {
                                        resultId = component.id
                                        break
                                    }
                                }
                            }
                        }

                        // This search skips audio mode, as videoComponents does. An id found here that is absent
                        // from videoComponents leaves result null, and nothing scrolls.
                        if (resultId.isNotEmpty()) {
                            result = synchronized(videoComponents) {
                                videoComponents.firstOrNull { component ->
                                    component.id == resultId
                                }
                            }
                        }
                    }
                    // 滚动到指定位置
                    var chapter: CourseComponent? = null
                    var unit: CourseComponent? = null
                    var parent = result?.parent
                    while (parent != null && parent.type != BlockType.COURSE) {
                        var next = parent?.parent
                        if (next?.isSequential == true) {
                            unit = next
                        } else if(next?.isChapter == true){
                            chapter = next
                        }
                        parent = next
                    }
                    result?.let {
                        // Sends the component's blockId, not its id, along with the ancestor ids,
                        // which may be null.
                        view.scrollToLastStudy(chapter?.id, unit?.id, it.blockId)
                    }
                }, {
                    // No scroll when the last study record cannot be loaded
                })
        )
    }


    /**
     * The write is added to the container, so release also cancels a save still in flight.
     */
    private fun saveLocalRecord(clazzId: String?, unitId: String, blockId: String) {
        compositeDisposable.add(
            LearningRecordBiz.saveLearningBlock(clazzId, unitId, blockId).subscribe()
        )
    }
}
