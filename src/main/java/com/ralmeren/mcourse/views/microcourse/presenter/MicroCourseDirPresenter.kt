/*
 * Presenter for a micro course directory screen that loads the course outline, merges in completed
 * block ids, and turns the tree into two lists. microUnits holds the rows for the directory
 * adapter, and microChildComponents holds every leaf block in order for navigation and completion.
 * getMicroCourseStructures either requests the structure directly or enrolls first and requests
 * after enrollment succeeds. navigation methods work only after markCurrentChildComponent has
 * stored the playing block. setClazzId must be called first, because refresh and enrollment return
 * early while clazzId is empty.
 */
package com.ralmeren.mcourse.views.microcourse.presenter

import android.text.TextUtils
import android.util.Log
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.fetchAllUnitComponents
import com.huawei.common.base.model.course.micro_block_set
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.business.analytic.ware.EdxWareReport
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.utils.LastAccessManager
import com.ralmeren.mcourse.views.microcourse.adapter.MicroCourseDirAdapter
import com.ralmeren.mcourse.views.microcourse.adapter.MicroItem
import com.ralmeren.mcourse.views.microcourse.adapter.MicroUnit
import com.ralmeren.mcourse.views.microcourse.contract.IMicroCourseDir
import com.ralmeren.utils.other.ComponentUtils
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class MicroCourseDirPresenter : BaseRxPresenter<IMicroCourseDir>() {

    companion object {
        const val TAG = "MicroCourseDirPresenter"
    }

    /**
     * Lazy, so the API instance is fetched on first use rather than at construction.
     */
    private val courseAPI: CourseAPI by lazy { CourseAPI.getInstance() }
    /**
     * Top-level adapter rows, which are MicroItem for a lone leaf or MicroUnit for a group of
     * leaves; cleared and rebuilt on every structure load.
     */
    private val microUnits = ArrayList<MultiItemEntity>()
    /**
     * Every leaf block of the whole tree in tree order; next/previous, position checks and
     * completion lookups all index into this list, and the view gets this same instance.
     */
    private val microChildComponents = ArrayList<CourseComponent>()
    private var rootComponent: CourseComponent? = null
    private var currentChildComponent: CourseComponent? = null
    /**
     * Stays null until the first last-accessed response, so showLastAccessedView can use null as
     * its first-time flag.
     */
    private var lastStudyModuleId: String? = null
    /**
     * Parent blockId of the previously set component; it is handed to the report before being
     * replaced by the new one.
     */
    private var lastVerticalId: String? = null
    /**
     * Holds only the pending PDF completion timer, so starting another component can cancel it
     * without touching other subscriptions.
     */
    private var disposable: Disposable? = null
    private var clazzId: String? = null

    /**
     * Linear search by blockId ignoring case; returns -1 when nothing is marked current or the
     * block is not in the flat list.
     */
    private fun getCurrentPlayingIndex() :Int {
        if (currentChildComponent == null) {
            return -1
        }

        var index = -1
        val id = currentChildComponent!!.blockId
        for (i in 0 until microChildComponents.size) {
            val component = microChildComponents.get(i)
            if (id.equals(component.blockId, true)) {
                index = i
                break
            }
        }
        return index
    }

    fun getNextCourseComponent(): CourseComponent? {
        val index = getCurrentPlayingIndex()
        // Null when there is no current block or it is the last one, e.g. size 5 and index 4 gives
        // null, while index 2 gives element 3.
        if (index == -1 || index >= microChildComponents.size -1) {
            return null
        }

        return microChildComponents[index + 1]
    }

    fun getPrevCourseComponent(): CourseComponent? {
        val index = getCurrentPlayingIndex()
        // index < 1 covers both the not-found case (-1) and the first element (0).
        if (index < 1) {
            return null
        }

        return microChildComponents[index - 1]
    }

    fun getFirstCourseComponent(): CourseComponent? {
        return if (microChildComponents.isNotEmpty()) microChildComponents[0] else null
    }

    /**
     * Cleared first so repeated loads don't duplicate rows; zero units leaves the list empty.
     */
    private fun parseMicroUnits(rootComponent: CourseComponent?) {
        microUnits.clear()
        if (rootComponent == null) return

        val units = ArrayList<CourseComponent>()
        rootComponent.fetchAllUnitComponents(units)
        // With exactly one unit, its leaves become ungrouped top-level items instead of a single
        // collapsible group.
        if (units.size == 1) {
            val microBlocks = ArrayList<CourseComponent>()
            val microBlock = units.get(0)
            microBlock.fetchAllLeafComponents(microBlocks, micro_block_set)
            for (item in microBlocks) {
                microUnits.add(MicroItem(item, true, false))
            }
            return
        } else if (units.size > 1) {
            for (unit in units) {
                formatMicroUnit(unit)
            }
        }
    }

    /**
     * A unit with one leaf appears as a plain top-level item, several leaves become one MicroUnit
     * with sub items, and a unit with no leaves is left out.
     */
    private fun formatMicroUnit(unit: CourseComponent) {
        val microBlocks = ArrayList<CourseComponent>()
        unit.fetchAllLeafComponents(microBlocks, micro_block_set)
        if (microBlocks.size == 1) {
            val microBlock = microBlocks.get(0)
            microUnits.add(MicroItem(microBlock, true, false))
        } else if (microBlocks.size > 1) {
            val microUnit = MicroUnit(unit)
            for (microBlock in microBlocks) {
                microUnit.addSubItem(MicroItem(microBlock, false, false))
            }
            microUnits.add(microUnit)
        }
    }

    /**
     * Built from the whole root, independent of the grouping in microUnits, so navigation runs
     * across unit boundaries.
     */
    private fun parseMicroChildComponent() {
        microChildComponents.clear()
        rootComponent?.fetchAllLeafComponents(microChildComponents, micro_block_set)
        mView.refreshComponents(microChildComponents)
    }

    fun setClazzId(clazzId: String) {
        this.clazzId = clazzId
    }

    fun refreshMicroCourseStructure() {
        if (TextUtils.isEmpty(clazzId)) return
        // Reuses the last known enrollment state and does not show the loading indicator.
        getMicroCourseStructures(isActive, false)
    }

    /**
     * Recorded enrollment state: false makes getMicroCourseStructures enroll first, and
     * postCourseEnrollment sets it from the result.
     */
    private var isActive = false
    fun getMicroCourseStructures(isActive: Boolean, showLoading: Boolean) {
        this.isActive = isActive
        if (isActive) {
            Log.i(TAG, " enrolled ")
            requestMicroCourseStructures(showLoading)
        } else {
            Log.i(TAG, " begin enroll ")
            postCourseEnrollment(clazzId)
        }
    }

    private fun requestMicroCourseStructures(showLoading: Boolean) {
        // zip waits for both the outline and the completed ids; the merge marks progress on the
        // tree off the main thread, and a failure of either request goes to onError.
        Observable.zip(courseAPI.getCourseOutline(clazzId, !showLoading),
            courseAPI.getCompletedBlocks(clazzId),
            BiFunction<CourseComponent, List<String>, CourseComponent> { root, blockIds ->
                if (EmptyHelper.isNotEmpty(blockIds)) {
                    ComponentUtils.calculateProgress(root, blockIds)
                }
                root
            }).compose(RxTools.ioToMain())
            .subscribe(object : SimpleObserver<CourseComponent>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Registered with the presenter so it is disposed together with the other
                    // requests.
                    addDisposableObserver(d)

                    if (showLoading) {
                        mView.showLoading()
                    }
                }

                override fun onNext(t: CourseComponent) {
                    // rootComponent must be set before getLastStudyInfo, because its async result
                    // looks up the last module in this tree.
                    rootComponent = t
                    initCourseUrls(t)
                    mView.showCompleted()
                    getLastStudyInfo()
                    parseMicroUnits(t)
                    parseMicroChildComponent()
                    mView.setMicroUnitAdapter(microUnits)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView.showError(e)
                }
            })
    }

    /**
     * Collects video ids of FLOWPLAYER and VIDEOJS blocks that have data and posts them in one
     * batch. Each response is matched to blocks where assetId equals videoId, and the audio url,
     * duration and video url are copied into those blocks' data.
     */
    private fun initCourseUrls(courseComponent: CourseComponent) {
        val subList = courseComponent.videos
        val videoIds = ArrayList<String>()
        for (component in subList) {
            val type = component.type
            if ((type == BlockType.FLOWPLAYER || type == BlockType.VIDEOJS) && component.data != null) {
                val videoId = component.data.videoId
                if (EmptyHelper.isNotEmpty(videoId)) {
                    videoIds.add(videoId)
                }
            }
        }

        addDisposableObserver(courseAPI.postVideoBatch(videoIds).subscribe({
            if (EmptyHelper.isNotEmpty(it)) {
                // Every response is compared with every video, so a videoId shared by several
                // blocks updates all of them.
                for (response in it) {
                    for (component in subList) {
                        val assetId = response.assetId
                        if (component.data == null) continue
                        val videoId = component.data.videoId
                        if (TextUtils.equals(assetId, videoId)) {
                            component.data.audioUrl = response.audioUrl
                            component.data.audioDuration = response.productTime
                            component.data.videoUrl = response.videoUrl
                        }
                    }
                }
            }
            // Runs after any successful response, even an empty one; on failure it is only logged,
            // and the cache and view are not updated.
            CEdxCourseCache.structureAudioList(clazzId, courseComponent)
            mView.refreshAudioList(clazzId!!)
        }, {
            Log.i(TAG, "postVideoBatch failed:${it.message}")
        }))

    }

    /**
     * Clears the highlight on every row at both levels before a new one is marked.
     */
    private fun resetCurrentItem() {
        for (item in microUnits) {
            // item type 1 is a single item, 0 is a unit with sub items
            if (item.itemType == MicroCourseDirAdapter.TYPE_MICRO_ITEM) {
                (item as MicroItem?)?.apply {
                    isCurrent = false
                }
            } else if (item.itemType == MicroCourseDirAdapter.TYPE_MICRO_UNIT) {
                (item as MicroUnit?)?.subItems?.forEach {
                    it.isCurrent = false
                }
            }
        }
    }

    /**
     * Finds the first group holding the block by blockId and passes its adapter position; nothing
     * happens when the block is a top-level item or is not found.
     */
    fun changeExpandUnit(currentCourseComponent: CourseComponent) {
        val unit = microUnits.firstOrNull { it is MicroUnit && isSubOfUnit(it, currentCourseComponent) }
        unit?.let {
            val index = microUnits.indexOf(it)
            mView.setUnitExpand(it as MicroUnit, index)
        }
    }

    private fun isSubOfUnit(microUnit: MicroUnit, courseComponent: CourseComponent): Boolean {
        for (sub in microUnit.subItems) {
            if (sub.courseComponent?.blockId == courseComponent.blockId) {
                return true
            }
        }
        return false
    }

    fun markCurrentChildComponent(currentCourseComponent: CourseComponent) {
        this.currentChildComponent = currentCourseComponent
        resetCurrentItem()
        // Only top-level MicroItem rows are searched here, so sub items of a group stay cleared.
        val microItem = microUnits.firstOrNull { it is MicroItem && it.courseComponent?.blockId == currentCourseComponent.blockId }
        microItem?.let { (it as? MicroItem)?.isCurrent = true }
    }

    fun startCountingCompletion(component: CourseComponent) {
        // Cancels any pending PDF timer first, so leaving a PDF before the delay ends posts no
        // completion.
        disposable?.dispose()
        // HTML completes at once, PDF after DURATION_COMPLETION seconds on the main thread, and
        // other types post nothing from here.
        if (component.type == BlockType.HTML) {
            postCompletion(component)
        } else if (component.type == BlockType.PDF) {
            disposable = Observable.timer(CourseAPI.DURATION_COMPLETION, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).doOnComplete {
                postCompletion(component)
            }.subscribe()
        }
    }

    fun startCountingComplection(blockId: String?) {
        // An empty id is ignored; otherwise only the first case-insensitive blockId match is
        // posted.
        if (EmptyHelper.isEmpty(blockId)) return
        for (courseComponent in microChildComponents) {
            if (courseComponent.blockId.equals(blockId, true)) {
                postCompletion(courseComponent)
                break
            }
        }
    }

    private fun postCompletion(courseComponent: CourseComponent) {
        // Posted only when progress is exactly 0; success sets it to 1 so later calls skip it, and
        // partial progress such as 0.5 is never posted.
        if (courseComponent.progress == 0.0f) {
            addDisposableObserver(courseAPI.postCompletion(courseComponent).subscribe({
                Log.i(TAG, "postCompletion success :$it")
                courseComponent.progress = 1.0f
                updateProgress(courseComponent)
            }, {
                Log.i(TAG, "postCompletion filed:${it.message}")
            }))
        }

    }

    private fun updateProgress(component: CourseComponent) {
        for (itemComponent in microChildComponents) {
            // Matches by id rather than blockId and updates every match before the view is
            // refreshed once.
            if (itemComponent.id.equals(component.id, true)) {
                itemComponent.progress = 1.0f
            }
        }
        mView.notifyAdapterRefreshCompleted()
    }

    fun nextCourseComponentIsLast(): Boolean {
        val index = getCurrentPlayingIndex()
        // True when the block after the current one is the last, e.g. size 5 and index 3 gives 4
        // == 4.
        return (index + 1) == (microChildComponents.size - 1)
    }

    fun prevCourseComponentIsFirst(): Boolean {
        val index = getCurrentPlayingIndex()
        // True when the current block is second, e.g. index 1 gives 0.
        return (index - 1) == 0
    }

    fun isLastInChildComponent(courseComponent: CourseComponent): Boolean {
        val index = microChildComponents.indexOfLast {
            TextUtils.equals(it.blockId, courseComponent.blockId)
        }
        // Uses the last match; with no match the index is -1, which equals size - 1 only when the
        // list is empty.
        return index == microChildComponents.size - 1
    }

    fun isFirstInChildComponent(courseComponent: CourseComponent): Boolean {
        val index = microChildComponents.indexOfFirst {
            TextUtils.equals(it.blockId, courseComponent.blockId)
        }
        // Uses the first match; with no match the index is -1, so this returns false.
        return index == 0
    }

    private fun getLastStudyInfo() {
        if (TextUtils.isEmpty(clazzId)) {
            return
        }
        // A failure is only logged, so no last-module event is sent.
        addDisposableObserver(courseAPI.getLastAccessed(clazzId).subscribe({
            showLastAccessedView(it.lastVisitedModuleId)
        }, {
            Log.i(TAG, "getLastAccessed failed:${it.message}")
        }))
    }

    fun setCurrentComponent(component: CourseComponent) {
        // Order matters: the report gets the previous vertical id, and lastVerticalId is updated
        // only at the end.
        EdxWareReport.goToPosition(component, lastVerticalId)
        startCountingCompletion(component)
        // Stored locally first so updateLastStudy can read it back and sync it.
        LastAccessManager.getInstance().setLastAccessed(component.courseId, component.id)
        updateLastStudy()
        lastVerticalId = component.parent?.blockId
    }

    private fun updateLastStudy() {
        val lastAccessed = LastAccessManager.getInstance().getLastAccessed(clazzId)
        // Sends the locally stored value for clazzId; a successful result is ignored and a failure
        // is only logged.
        addDisposableObserver(courseAPI.syncLastAccessed(clazzId, lastAccessed).subscribe({ }, {
            Log.i(TAG, "syncLastAccessed failed:${it.message}")
        }))
    }

    private fun findLastStudyCourseComponent() {
        if (rootComponent == null) return
        val blockId = lastStudyModuleId
        // Broadcasts whatever findByModuleId returns for the stored id.
        val findComponent = rootComponent!!.findByModuleId(blockId)
        // 1224: event carrying the last studied component
        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_MICRO_LAST_MODULE, findComponent))
    }

    private fun showLastAccessedView(lastAccessedSubSectionId: String) {
        val isFirstTimeFetchLast = lastStudyModuleId == null
        lastStudyModuleId = lastAccessedSubSectionId
        // Only the first response triggers the broadcast; later refreshes just update the stored
        // id.
        if (isFirstTimeFetchLast) {
            findLastStudyCourseComponent()
        }
    }

    private fun postCourseEnrollment(edxCourseId: String?) {
        if (TextUtils.isEmpty(edxCourseId)) {
            return
        }
        // On success it broadcasts enrollment, loads the structure with the loading indicator and
        // marks the course active; on failure it resets isActive and shows the error.
        addDisposableObserver(courseAPI.postCourseEnrollment(edxCourseId).subscribe({
            // 1056: event sent after a successful enrollment
            RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_ENROLL_COURSE))
            Log.i(TAG, " auto enroll success")
            requestMicroCourseStructures(true)
            isActive = true
            mView.enrollSuccess()
        },{
            isActive = false
            Log.i(TAG, " auto enroll success")
            mView.showError(it)
        }))
    }

    override fun detachView() {
        super.detachView()
        // The PDF timer is kept only in this field and never passed to addDisposableObserver, so
        // it is disposed here explicitly.
        disposable?.dispose()
    }
}
