/*
 * Builds the rows of a course outline screen from a course tree kept in an app-level cache, in
 * either a video mode or a courseware mode chosen by a bundle flag. initData reads the mode and
 * course id, shows loading and subscribes to two event buses. getCourseComponents then loads the
 * cached tree off the main thread and passes it to formatVideoData or formatData. formatVideoData
 * builds flat video rows and then reads download states from the local database. formatData builds
 * chapter rows with their sections and then asks the API for the last accessed module, which
 * decides the chapter to expand. Both builders clear and refill the shared courseItems list, which
 * later lookups search. Reloads are requested by sending a bus event, not by calling the loaders
 * directly.
 */
package com.ralmeren.mcourse.views.dashboard.outline.presenter

import android.os.Bundle

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.fetchAllMatchedLeafComponents
import com.huawei.common.base.model.course.video_block_set
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.base.service.ApiException
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.business.dashboard.video.model.LastAccessedResponse
import com.huawei.common.library.db.business.DownloadDbBiz
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.utils.LastAccessManager
import com.ralmeren.mcourse.views.dashboard.outline.contractor.ICourseOutlineView
import com.ralmeren.mcourse.views.dashboard.outline.model.CourseChapter
import com.ralmeren.mcourse.views.dashboard.outline.model.CourseItem
import com.ralmeren.mcourse.views.dashboard.outline.model.CourseSection
import com.ralmeren.mcourse.views.dashboard.outline.model.VideoChapter
import com.ralmeren.mcourse.views.dashboard.outline.model.VideoItem
import com.ralmeren.mcourse.views.dashboard.outline.model.VideoSection
import com.ralmeren.mcourse.views.dashboard.outline.model.VideoVertical
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class CourseOutlinePresenter : BaseRxPresenter<ICourseOutlineView>() {
    /**
     * whether to show the video outline instead of the courseware outline
     */
    var isVideo = false
    /**
     * Read from the bundle key "edxCourseId"; used for the cache lookups, the download records and
     * the last-accessed request.
     */
    var courseId: String? = null
    /**
     * Set only by updateLastView and read by getExpandPosition to find the chapter that contains
     * it.
     */
    var lastViewComponent: CourseComponent? = null
    /**
     * The same list object is passed to setResultData on every build, and each build clears it
     * first.
     */
    private val courseItems: MutableList<MultiItemEntity> = ArrayList()
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // Without a bundle nothing is set up: there is no loading indicator, no analytics event
        // and no bus subscription.
        if (bundle != null) {
            isVideo = bundle.getBoolean("videos_mode")
            courseId = bundle.getString("edxCourseId")
            EdxAnalytics.trackCheckCoursewarePageEvent(courseId)
            mView.showLoading()
            mView.initIsVideo(isVideo)
            observeRxBusEvent()
        }
    }

    fun getCourseComponents(courseId: String?) {
        // The emitter calls either onNext or onComplete, never both. A cache hit therefore reaches
        // onNext only, and a cache miss reaches onComplete only.
        Observable.create<CourseComponent> { e: ObservableEmitter<CourseComponent> ->
            val courseData: CourseComponent? =
                CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
            if (courseData != null) {
                e.onNext(courseData)
            } else {
                e.onComplete()
            }
        }
            .compose(RxTools.ioToMain())
            .subscribe(object : SimpleObserver<CourseComponent>() {
                override fun onNext(courseComponent: CourseComponent) {
                    // The builder is chosen from isVideo as it stands when the data arrives on the
                    // main thread.
                    if (isVideo) {
                        formatVideoData(courseComponent)
                    } else {
                        formatData(courseComponent)
                    }
                }

                override fun onError(e: Throwable) {
                    mView.loadCourseComponentFailed(e)
                }

                // Completing without data means the cache had no tree for this course, and the
                // view reports it as an unknown failure.
                override fun onComplete() {
                    mView.loadCourseComponentFailed(ApiException.UnKnownException())
                }

                // Registering the disposable with the base presenter lets it cancel the work along
                // with its other subscriptions.
                override fun onSubscribe(d: Disposable) {
                    addDisposableObserver(d)
                }
            })
    }

    /**
     * Flatten the course structure.
     * We extract all matched leaf components for Video Page,
     * then find their chapters, sequentials and verticals,
     * keeping them in course order.
     * Audio items are skipped.
     */
    fun formatVideoData(tree: CourseComponent) {
        courseItems.clear()
        val matchedLeaf = mutableListOf<CourseComponent>()
        // The set keeps insertion order and drops repeated ancestors. For example, leaves v1 and
        // v2 under the same vertical give the paths chapter, sequential, vertical, v1 and chapter,
        // sequential, vertical, v2, which merge to chapter, sequential, vertical, v1, v2.
        val componentList = mutableSetOf<CourseComponent>()
        // A leaf matches only if its type is in video_block_set, its data is VideoData and its
        // play mode is not "audio".
        fetchAllMatchedLeafComponents(tree, matchedLeaf) { target: CourseComponent ->
            val isInSet = video_block_set.contains(target.type)
            var videoData: VideoData? = null
            if (isInSet && target.data is VideoData) {
                videoData = target.data as VideoData
            }
            videoData != null && videoData.playMode != "audio"
        }
        matchedLeaf.forEach { it ->
            val pathList = mutableListOf<CourseComponent>()
            var parent: CourseComponent? = it
            // The walk goes from the leaf up through its parents and stops at the COURSE block, so
            // the root is never included. pathList is filled leaf first.
            while (parent != null && parent.type != BlockType.COURSE) {
                pathList.add(parent)
                parent = parent.parent
            }
            // Reversing gives root-to-leaf order, so every header is added to the set before the
            // rows below it.
            componentList.addAll(pathList.asReversed())
        }
        componentList.forEach {
            when {
                it.isChapter() -> {
                    val chapter = VideoChapter(it.displayName)
                    courseItems.add(chapter)

                }
                it.isSequential() -> {
                    val section = VideoSection(it.displayName)
                    courseItems.add(section)
                }
                it.isVertical() -> {
                    val vertical = VideoVertical(it.displayName)
                    courseItems.add(vertical)
                }
                video_block_set.contains(it.type) && it.data is VideoData -> {
                    val videoItem = VideoItem(it)
                    courseItems.add(videoItem)
                }
                else ->{
                }
            }
        }
        mView.setResultData(courseItems)
        // Runs after the rows are published, so the download states apply to rows already shown.
        fetchDownloadStates(courseId)
    }

    fun formatData(component : CourseComponent?) {
        courseItems.clear()
        // A null tree yields an empty outline. Only two levels are used: the top-level children
        // become chapters, and their children become sections.
        val children = component?.children?: arrayListOf()
        for (chap in children) {
            val chapter = CourseChapter(chap)
            val section = chap.children
            for (j in section) {
                chapter.addSubItem(CourseSection(j))
            }
            courseItems.add(chapter)
        }
        mView.setResultData(courseItems)
        // Must come after courseItems is filled, because the chapter to expand is searched for in
        // that list.
        getLastView()
    }


    private fun fetchDownloadStates(courseId: String?) {
        // Maps each record's resourceId to its completion flag; when two records share an id, the
        // later one wins. A null record list still emits an empty map.
        addDisposableObserver(Observable.create { e: ObservableEmitter<Map<String, Boolean>> ->
            val result: MutableMap<String, Boolean> = HashMap()
            val dblist = DownloadDbBiz.getRecords(courseId)
            if (dblist != null) {
                for (dbEntry in dblist) {
                    result[dbEntry.resourceId] = dbEntry.isComplete
                }
            }
            e.onNext(result)
        }.compose(RxTools.ioToMain()).subscribe(
            Consumer { set: Map<String, Boolean> ->
                mView.setDownloadStates(
                    set
                )
            })
        )
    }

    private fun getLastView() {
        // Errors are ignored, so a failed request leaves the outline with no chapter expanded.
        addDisposableObserver(courseAPI.getLastAccessed(courseId).subscribe(
            Consumer { response: LastAccessedResponse ->
                val lastAccessId = response.lastVisitedModuleId
                updateLastView(lastAccessId)
            }, Consumer { _: Throwable -> }))
    }

    private fun updateLastView(lastAccessId: String?) {
        // A null course id or a null module id stops the update.
        val id: String = courseId ?: return
        if (lastAccessId == null) return
        val component = CEdxCourseCache.getComponentByIdFromAppLevelCache(id, lastAccessId)

        // The component must exist in the cache and must not be the course itself, whose id equals
        // courseId.
        if (component != null && component.id != id) {
            LastAccessManager.getInstance().setLastAccessed(id, lastAccessId)
            lastViewComponent = component
            // The view is given the parent's id, the block one level above the visited module.
            mView.updateRecentSection(component.parent?.id)
            getExpandPosition()
        }
    }

    /**
     * Once a last-viewed component is known, only the chapter that holds it is expanded; if no
     * chapter matches, nothing is expanded.
     */
    private fun getExpandPosition() {

        if (lastViewComponent != null) {
            val item = courseItems.firstOrNull {
                it is CourseChapter && isSubOfChapter(it, lastViewComponent)
            }
            if (item != null) {
                val index = courseItems.indexOf(item)
                mView.setChapterExpand(item as CourseChapter, index)
            }
            return
        }

        // With no last-viewed component, the first row is expanded at position 0 after being cast
        // to CourseChapter.
        if (courseItems.isNotEmpty()) {
            val item = courseItems.get(0)
            mView.setChapterExpand(item as CourseChapter, 0)
        }
    }


    /**
     * A chapter matches if a CourseItem has the component's blockId or a CourseSection has the
     * blockId of the component's parent. For example, vertical V under sequential S matches the
     * chapter that holds CourseSection(S).
     */
    private fun isSubOfChapter(courseChapter: CourseChapter, courseComponent: CourseComponent?): Boolean {
        val subItems = courseChapter.subItems
        if (subItems != null) {
            for (entity in subItems) {
                if (entity is CourseItem && entity.courseComponent?.blockId == courseComponent?.blockId) {
                    return true
                } else if (entity is CourseSection && entity.courseComponent?.blockId == courseComponent?.parent?.blockId) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * Two subscriptions are made. A load-success event passes its path to mView.update. A
     * vertical-update event whose content is a pair of two Strings sends the pair's second value
     * to updateLastView as the module id.
     */
    private fun observeRxBusEvent() {
        addDisposableObserver(RxBus.getInstance().toObserverable().subscribe(
            Consumer { event: RxBus.Event ->
                if (event.code == ActionType.RXBUS_EVENT_LOAD_COURSE_OUTLINE_SUCCESS) {
                    val path = event.content as String?
                    mView.update(path)
                }
            }))
        addDisposableObserver(CommonRxBus.getInstance().toObserverable().subscribe(
            Consumer { event: CommonRxBus.Event ->
                val content = event.content
                if (event.code == CommonActionType.RXBUS_EVENT_UPDATE_VERTICAL && content is Pair<*, *>) {
                    if (content.first is String && content.second is String) {
                        val moduleId = content.second as String
                        updateLastView(moduleId)
                    }
                }
            }))
    }

    /**
     * Shows loading and then asks, through the bus, for the outline to be loaded again.
     */
    override fun retry() {
        super.retry()
        mView.showLoading()
        //needs reload data
        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_LOAD_COURSE_OUTLINE))
    }

    /**
     * Sends the same load request as retry, but without showing the loading state.
     */
    fun refresh() {
        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_LOAD_COURSE_OUTLINE))
    }

    /**
     * The CourseAPI instance is first obtained when getLastView runs.
     */
    private val courseAPI: CourseAPI by lazy {
        CourseAPI.getInstance()
    }
}
