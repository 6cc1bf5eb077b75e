/*
 * Drives a course unit screen: it reads the screen's bundle, gets the course tree from the
 * app-level cache or the outline API, flattens it into the page list for the view's adapter and
 * picks the start page. initData must run first, because it sets courseId, blockId and the tree
 * that every other method reads. As pages change, trackComponent posts completion, syncs the
 * last-accessed block, saves a learning record and broadcasts the current unit on CommonRxBus. The
 * presenter also handles downloads, hand-off to and from the audio player, and course evaluation.
 * Each subscription goes into one CompositeDisposable that onDestroy clears; the PDF completion
 * timer is held on its own.
 */
package com.ralmeren.mcourse.views.unit.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseBaseInfo
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.fetchAllMatchedLeafComponents
import com.huawei.common.base.model.course.fetchAllTypeLeafComponents
import com.huawei.common.base.model.course.fetchAllUnitComponents
import com.huawei.common.base.model.course.video_block_set
import com.huawei.common.base.model.course.x_download_block_set
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.business.analytic.ware.EdxWareReport
import com.huawei.common.business.cache.NoteManager
import com.huawei.common.library.db.business.AudioRecordBiz
import com.huawei.common.library.db.business.LearningRecordBiz
import com.huawei.common.library.db.business.VideoRecordBiz
import com.huawei.common.library.download.utils.DownloadHelper
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.base.CalculateProgressUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.base.BaseApplication
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.model.EvaluationStatus
import com.ralmeren.mcourse.model.UserEvaluation
import com.ralmeren.mcourse.views.introduce.dialog.AddEvaluationDialog
import com.ralmeren.mcourse.views.unit.contractor.CourseUnitContract
import com.ralmeren.model.data.course.ClassDetail

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.Pair

/**
 * Presenter bound to one view; it is also a lifecycle observer, so it must be registered with a
 * LifecycleOwner for onDestroy to release its subscriptions.
 */
class CourseUnitPresenter(private val mView: CourseUnitContract.View) :
    CourseUnitContract.Presenter, DefaultLifecycleObserver {

    private val courseAPI by lazy { CourseAPI.getInstance() }
    /**
     * Holds the subscriptions of every request; onDestroy uses clear rather than dispose, so the
     * container can still accept new ones afterwards.
     */
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * Course tree from the cache or from the outline response; postCompletion(blockId) searches it
     * and does nothing while it is still null.
     */
    private var tree: CourseComponent? = null
    private var blockId: String? = null
    /**
     * Audio play queue; init replaces it with the cached queue for the course, which may be null,
     * so callers use safe calls.
     */
    private var mCourseAudioList: List<MediaSessionCompat.QueueItem>? = arrayListOf()

    var isVideoOnly: Boolean = false
    /**
     * Id of the unit that held the previously tracked component; trackComponent reads the old
     * value to request completion for the unit being left.
     */
    private var lastUnitId: String? = null
    /**
     * Starts as the bundle's "verticalId" so that init can choose the starting unit, then follows
     * the tracked component.
     */
    private var lastVerticalId: String? = null
    private var evaluationStatus: EvaluationStatus? = null

    /**
     * Pending PDF completion timer; it is disposed each time a new component is tracked, so only
     * the page still on screen can fire it.
     */
    private var disposable: Disposable? = null// result of completion

    private fun addDisposableObserver(observer: Disposable) {
        mCompositeDisposable.add(observer)
    }

    var courseId: String? = null
    /**
     * Flat list behind the adapter; only init fills it, and page positions in the other methods
     * index into it.
     */
    val mCourseComponents = ArrayList<CourseComponent>()
    var isVerticalLevel: Boolean = false
    var isSingleOne: Boolean = false

    /**
     * A null bundle does nothing. With no cached tree the outline loads asynchronously, so init,
     * the adapter and the start position arrive later, while the evaluation, course info and
     * screen capture calls below run at once.
     */
    override fun initData(data: Bundle?) {
        if (data != null) {
            blockId = data.getString("edxBlockId")
            courseId = data.getString("edxCourseId")
            tree = CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
            isVideoOnly = data.getBoolean("videos_mode", false)
            isVerticalLevel = data.getBoolean("isVerticalLevel", false)
            isSingleOne = data.getBoolean("is_single_one",false)
            lastVerticalId = data.getString("verticalId")

            if (tree == null) {
                getCourseComponent()
            } else {
                init(tree!!, isVideoOnly)
            }
            fetchEvaluationStatus()
            initCourseInfo()
            mView.getScreenCapture(courseId)
        }
    }

    override fun downloadItem(blockId: String) {
        download(courseId, blockId)
    }

    /**
     * Writes the same position into both the audio and the video record, with the audio id derived
     * from the block id, and opens the audio player only after both writes complete.
     */
    override fun saveAudioAndVideoPosition(blockId: String?, position: Long, fromVideo: Boolean) {
        val observable = Completable.create { e ->
            val loginPrefs = LoginPrefs.getInstance()
            val username = loginPrefs.username
            val audioId = CommonUtils.getAudioSectionId(blockId)
            val context = BaseApplication.application as Context
            AudioRecordBiz.saveLastPlayPositionSync(context, courseId, audioId, position)
            VideoRecordBiz.saveLastPlayPositionSync(context, courseId, blockId, position, username)
            e.onComplete()
        }.compose(RxTools.completableTransformer()).subscribe { mView.goToAudio(blockId,fromVideo) }

        addDisposableObserver(observable)
    }


    /**
     * Queues a single video or PDF block for download. The index passed to convertToDownloadItem
     * is the block's position among the leaves matched by x_download_block_set.
     */
    fun addToDownload(courseId: String?,blockId: String,initPause : Boolean = false) {
        val tree = CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
        if (tree == null) {
            return
        }
        val components = ArrayList<CourseComponent>()
        tree.fetchAllLeafComponents(components, x_download_block_set)
        val component = components.firstOrNull { it.blockId == blockId }
        //获取component在列表中的位置
        val downloadableLeaves = ArrayList<CourseComponent>()
        tree.fetchAllLeafComponents(downloadableLeaves, x_download_block_set)
        val index = downloadableLeaves.indexOf(component)
        val loginPrefs = LoginPrefs.getInstance()
        val username = loginPrefs.username
        // Returns when the block is missing, or when it is neither a video-type block carrying
        // VideoData nor a PDF. For example, a PDF passes and an HTML block returns here.
        if (component == null || !(video_block_set.contains(component.type) && component.data is VideoData) && component.type != BlockType.PDF) {
            return
        }
        val videoData = component.data
        // Video blocks in audio play mode are never downloaded; a PDF's data is not VideoData, so
        // it passes.
        val isAudio: Boolean = videoData is VideoData && videoData.playMode == "audio"
        if (isAudio) {
            return
        }
        val courseBaseInfo = CEdxCourseCache.getCourseBaseInfo(courseId)
        val item = DownloadHelper.convertToDownloadItem(component, username, index)
        var addToDb = DownloadHelper.addItemToDb(mutableListOf(item),courseId,username,courseBaseInfo?.cover,courseBaseInfo?.title,"mooc")
        // The DB write is asynchronous; RXBUS_EVENT_CHECK_DOWNLOAD with the block id is sent only
        // after it finishes, while the view below receives the item right away.
        var subscribe =  addToDb.subscribe { CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_CHECK_DOWNLOAD, blockId))}
        addDisposableObserver(subscribe)
        mView.addToDownload(item,initPause)
        mView.showBeginDownload(component)
    }

    /**
     * Downloading, waiting or finished blocks open the download manager, STATE_NOT starts the
     * network check, and any other state is ignored.
     */
    private fun download(courseId: String?, blockId: String) {
        val observable = DownloadHelper.getDownloadState(blockId).subscribe({ state ->
            if (state == DownloadHelper.STATE_ING || state == DownloadHelper.STATE_DONE || state == DownloadHelper.STATE_WAITING) {
                mView.goToDownloadManager(courseId)
            } else if (state == DownloadHelper.STATE_NOT) {
                mView.checkNetWork(courseId, blockId)
            }
        })
        addDisposableObserver(observable)
    }

    /**
     * Base info is cached under this presenter's courseId, but note visibility is keyed by the
     * response's course_id; an inactive course sends the user back to the introduction.
     */
    private fun cacheBaseCourseInfo(courseInfo: ClassDetail) {
        val courseName = courseInfo.name
        val courseImg = courseInfo.media?.course_image?.uri
        val courseBaseInfo = CourseBaseInfo()
        courseBaseInfo.title = courseName
        courseBaseInfo.cover = courseImg
        courseBaseInfo.isActive = courseInfo.is_active
        CEdxCourseCache.cacheCourseBaseInfo(courseId, courseBaseInfo)
        NoteManager.getInstance().cacheCourseNoteVisibility(courseInfo.course_id, courseInfo.edxnotes_enable)
        if (!courseBaseInfo.isActive) {
            mView.goBackCourseIntroduce()
        }
    }

    fun hasAudio(): Boolean = !mCourseAudioList.isNullOrEmpty()

    /**
     * On failure the loading state is cleared before the error shows, and the adapter is never set
     * up.
     */
    private fun getCourseComponent() {
        mView.showLoading()
        val observable = courseAPI.getCourseOutline(courseId, true).subscribe({ response ->
            tree = response
            init(response, isVideoOnly)
            mView.showNormal()
        }) { throwable ->
            mView.showNormal()
            mView.showError(throwable)
        }
        addDisposableObserver(observable)
    }

    /**
     * The target is looked up by block id, then by module id. The branches are tried in order, so
     * video-only mode wins over single mode, and single mode applies only when the target was
     * found.
     */
    private fun init(root: CourseComponent, isVideoOnly: Boolean) {
        var targetComponent = root.findByBlockId(blockId)
        targetComponent = targetComponent ?: root.findByModuleId(blockId)
        mCourseAudioList = CEdxCourseCache.getCourseAudioListByCourseId(courseId)
        if (isVideoOnly) {
            // Keeps only video-type leaves with VideoData that do not play as audio.
            root.fetchAllMatchedLeafComponents(mCourseComponents) { courseComponent ->
                val videoData = courseComponent.data
                val isVideo =
                    video_block_set.contains(courseComponent.type) && videoData is VideoData && videoData.playMode != "audio"
                isVideo
            }
            mView.setVerticalMenuVisible(View.GONE)
        } else if (isSingleOne && targetComponent != null){
            mCourseComponents.add(targetComponent)
            mView.initSingleOne()
        }else if (isVerticalLevel) {
            root.fetchAllUnitComponents(mCourseComponents)
            if (targetComponent != null && !targetComponent.isContainer) {
                targetComponent = targetComponent.parent
            } else if (targetComponent != null) {
                val isTarget = targetComponent.isChapter || targetComponent.isSequential
                if (isTarget) {
                    val listOfComps = ArrayList<CourseComponent>()
                    targetComponent.fetchAllUnitComponents(listOfComps)
                    if (listOfComps.isNotEmpty()) {
                        val findComp =
                            listOfComps.firstOrNull { it.id == lastVerticalId || it.blockId == lastVerticalId }
                        targetComponent = findComp ?: listOfComps.firstOrNull()
                    }
                }
            }
        } else {
            root.fetchAllTypeLeafComponents(mCourseComponents)
            mView.setVerticalMenuVisible(View.GONE)
        }
        mView.initAdapter(mCourseComponents)
        // indexOf gives -1 when the target is null or not in the list, for example a leaf target
        // in video-only mode that is not a video, and the view then starts at page 0.
        val position = mCourseComponents.indexOf(targetComponent)
        mView.initPosition(if (position < 0) 0 else position)
    }

    /**
     * A unit maps to its own id, another container maps to null, and a leaf maps to its parent
     * unit. Completion is requested for the previous unit before lastUnitId moves on. On the first
     * call it falls back to the current unit. Going from a leaf in unit A to one in unit B
     * requests completion for A, then sets lastUnitId to B.
     */
    fun trackComponent(courseComponent: CourseComponent) {
        startCountingCompletion(courseComponent)
        EdxWareReport.goToPosition(courseComponent, lastVerticalId)
        val currentParent: String? = when {
            courseComponent.isVertical -> {
                lastVerticalId = courseComponent.blockId
                courseComponent.id
            }
            courseComponent.isContainer -> null
            else -> {
                lastVerticalId = courseComponent.parent?.blockId
                courseComponent.parent?.id
            }
        }

        if (lastUnitId == null) {
            lastUnitId = currentParent
        }
        addDisposableObserver(
                courseAPI.getCompletion(courseId, lastUnitId)
        )
        lastUnitId = currentParent
        updateLearningUnit(courseComponent)
    }

    /**
     * For a unit, the record pairs the unit id with its first child leaf's id; for a leaf, it
     * pairs the parent unit with the leaf itself. Other containers leave sid null, so nothing is
     * synced, saved or broadcast.
     */
    private fun updateLearningUnit(component: CourseComponent) {
        var vid: String? = component.id
        var sid: String? = null
        if (component.isVertical) {
            sid = component.id
            vid = component.childLeafs?.firstOrNull()?.id
            lastVerticalId = component.blockId
        } else if (!component.isContainer) {
            sid = component.parent?.id
            vid = component.id
            lastVerticalId = component.parent?.blockId
        }
        if (sid != null) {
            if (lastUnitId == null) {
                lastUnitId = sid
            } else {
                lastUnitId = sid
            }
            // Both writes pass empty error handlers, so a failure is dropped and never reaches the
            // view.
            mCompositeDisposable.add(
                courseAPI.syncLastAccessed(component.courseId, vid).subscribe({}, {})
            )
            mCompositeDisposable.add(
                LearningRecordBiz.saveLearningBlock(
                    component.courseId,
                    lastUnitId,
                    vid
                ).subscribe({}, {})
            )
            // Broadcasts the pair (course id, unit id) so other screens can follow the current
            // unit.
            CommonRxBus.getInstance()
                .send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_UPDATE_VERTICAL, Pair(component.courseId, lastUnitId)))
        }
    }

    /**
     * Only blocks with progress below 1 are counted. HTML, poll and discussion blocks are marked
     * complete at once, and a PDF only after DURATION_COMPLETION seconds on the main thread. Other
     * types are not posted here.
     */
    private fun startCountingCompletion(component: CourseComponent) {
        disposable?.dispose()

        val actual = component.progress
        // 0.0 <= actual < 1.0 indicate the course materials are not finished yet
        if (actual < 1) {
            if (component.type == BlockType.HTML
                || component.type == BlockType.POLL
                || component.type == BlockType.DISCUSSION
            ) {
                postCompletion(component)
            } else if (component.type == BlockType.PDF) {
                // Disposing this timer when the page changes stops completion from being posted
                // for a PDF the user left early.
                disposable = Observable.timer(CourseAPI.DURATION_COMPLETION, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .doOnComplete {
                        postCompletion(component)
                    }.subscribe()
            }
        }
    }

    /**
     * After the server accepts, progress is updated locally through CalculateProgressUtil; no
     * error handler is supplied.
     */
    private fun postCompletion(component: CourseComponent) {
        val observable = courseAPI.postCompletion(component).subscribe({
            CalculateProgressUtil.updateProgress(component)
        })
        addDisposableObserver(observable)
    }

    /**
     * Looks up by block id, then module id, and posts only for an unfinished component.
     */
    fun postCompletion(blockId: String?) {
        var component = tree?.findByBlockId(blockId)
        component = component ?: tree?.findByModuleId(blockId)
        if (component != null && component.progress < 1) {
            postCompletion(component)
        }
    }


    /**
     * Visitors are always sent back. Otherwise cached base info is checked for an inactive course;
     * with no cached info, the info is fetched, cached and checked in cacheBaseCourseInfo.
     */
    private fun initCourseInfo() {
        val loginPrefs = LoginPrefs.getInstance()
        if (loginPrefs.isVisitor) {
            mView.goBackCourseIntroduce()
        } else {
            val courseBaseInfo = CEdxCourseCache.getCourseBaseInfo(courseId)
            if (courseBaseInfo == null) {
                val observable =
                    courseAPI.getCourseInfo(courseId).subscribe { classDetail -> cacheBaseCourseInfo(classDetail) }
                addDisposableObserver(observable)
            } else {
                if (!courseBaseInfo.isActive) {
                    mView.goBackCourseIntroduce()
                }
            }
        }
    }

    /**
     * Until this answer arrives, evaluationStatus stays null and showEvaluationDialog passes no
     * dialog.
     */
    private fun fetchEvaluationStatus() {
        val observable = courseAPI.getEvaluationStatus(courseId).subscribe { eluationStatus -> evaluationStatus = eluationStatus }
        addDisposableObserver(observable)
    }

    /**
     * Does nothing without a course id. The score is sent as text, so 4.5f becomes "4.5". On
     * success the local status is set to "success" instead of being fetched again.
     */
    fun postAssement(content: String, score: Float) {
        if (courseId.isNullOrEmpty())return
        val userEvaluation = UserEvaluation().apply {
            this.courseId = this@CourseUnitPresenter.courseId
            evaluationScore = score.toString()
            evaluationMassage = content
        }
        mView.beginDoEvaluation()
        val observable = courseAPI.postEvaluation(userEvaluation).subscribe({
            evaluationStatus = EvaluationStatus().apply {
                status = "success"
            }
            mView.endEvaluation(true)
        }) { throwable ->
            mView.endEvaluation(false)
            mView.showError(throwable)
        }
        addDisposableObserver(observable)
    }

    /**
     * On success the local status keeps the appended text and "success", as with postAssement.
     */
    fun appendEvaluation(appendContent: String) {
        if (courseId.isNullOrEmpty())return
        mView.beginDoEvaluation()
        val observable = courseAPI.appendEvaluation(courseId, appendContent).subscribe({
            evaluationStatus = EvaluationStatus().apply {
                this.setAppendEvaluationContent(appendContent)
                this.status = "success"
            }
            mView.endEvaluation(true)
        }) { throwable ->
            mView.endEvaluation(false)
            mView.showError(throwable)
        }
        addDisposableObserver(observable)
    }

    /**
     * Finds the first queue item whose media id contains the current page's block id, saves the
     * video position as that audio's position, and opens the player at its queue id. With no
     * match, queId stays -1.
     */
    fun turnToAudioPlayer(activity: Activity,videoPosition: Long, currentPosition: Int) {
        val curBlockId = mCourseComponents.getOrNull(currentPosition)?.blockId ?: ""
        var queId = -1L
        mCourseAudioList?.run {
            val size = this.size
            for (i in 0 until size) {
                val description =  this[i].description
                val id = description.mediaId
                if (id?.contains(curBlockId) == true) {
                    queId = this[i].queueId
                    //save position
                    AudioRecordBiz.saveLastPlayPosition(activity, courseId, id, videoPosition)
                    break
                }
            }
        }
        // Title and cover come from cached base info when present, otherwise empty strings are
        // passed.
        val courseBaseInfo = CEdxCourseCache.getCourseBaseInfo(courseId)
        if (courseBaseInfo != null) {
            CRouter.buildMusicBundle(courseId,courseBaseInfo.title, courseBaseInfo.cover,mCourseAudioList,queId.toInt(),"mooc").navigation(activity)
        } else {
            CRouter.buildMusicBundle(courseId,"","",mCourseAudioList,queId.toInt(),"mooc").navigation(activity)
        }
    }

    /**
     * The audio id is matched to the first page whose block id it contains; that page's index and
     * the current page's block id decide how playback resumes.
     */
    fun backFromAudio(id: String?, currentPosition: Int) {
        for (i in 0 until mCourseComponents.size) {
            val blockId = mCourseComponents[i].blockId
            if (id?.contains(blockId) == true) {
                val curBlockId = mCourseComponents.getOrNull(currentPosition)?.blockId ?: ""
                resumePlayFromAudio(id, blockId, i,curBlockId)
                break
            }
        }
    }

    /**
     * The start index is the queue id of the first item whose media id contains path, and -1 when
     * path is null or nothing matches. A null queue opens nothing. fromVideo picks the router
     * entry.
     */
    fun goToAudio(activity: Activity,path: String?,fromVideo: Boolean) {
        val courseBaseInfo = CEdxCourseCache.getCourseBaseInfo(courseId)
        mCourseAudioList?.let {
            val index = path?.run {
                val firstOrNull = it.firstOrNull { item -> item.description?.mediaId?.contains(path) == true }
                firstOrNull?.queueId?.toInt() ?: -1
            } ?: -1
            //start activity
            if (fromVideo) {
                CRouter.goToMusicPlayForVideo(activity,it,courseId,courseBaseInfo?.title,courseBaseInfo?.cover,index,"mooc")
            } else {
                CRouter.buildMusicBundle(courseId,courseBaseInfo?.title,courseBaseInfo?.cover,it,index,"mooc").navigation(activity)
            }
        }
    }

    /**
     * If the audio's block is already on screen, the view seeks to the saved position. Otherwise
     * that position is first stored as the block's video position, then the pager moves to its
     * index.
     */
    private fun resumePlayFromAudio(id: String, blockId: String, index: Int, currentBlockId: String) {
        val application = BaseApplication.getApplication()
        val observable = AudioRecordBiz.rxGetLastPlayPosition(application, id).subscribe { lastPosition ->
            // same block as the current item: seek directly
            if (currentBlockId == blockId) {
                mView.startSeekLastPosition(lastPosition)
            } else {
                val loginPrefs = LoginPrefs.getInstance()
                VideoRecordBiz.saveLastPlayPosition(application, courseId,
                        blockId, lastPosition, loginPrefs.username)
                mView.updateCurrentItem(index)
            }
        }
        addDisposableObserver(observable)
    }


    /**
     * "waitAppend" opens the append dialog and "not_evaluated" opens a new one, while "evaluated"
     * only shows a toast. For that, a null status or an unknown status, the view receives null.
     */
    fun showEvaluationDialog() {
        val context = BaseApplication.getApplication()
        var dialog: AddEvaluationDialog? = null
        val status = evaluationStatus?.realStatus
        status?.also {
            when(it) {
                "waitAppend" -> dialog = AddEvaluationDialog.newInstance(true)
                "not_evaluated" -> dialog = AddEvaluationDialog.newInstance(false)
                "evaluated" -> ToastUtils.toastShort(context,context.getString(R.string.alerady_evaluation))
            }
        }
        mView.showEvaluationDialog(dialog)
    }

    fun getComponent(position: Int): CourseComponent? {
        return mCourseComponents.getOrNull(position)
    }

    /**
     * Notes are cached under the block id before the view is told; on failure only the wait dialog
     * is dismissed.
     */
    fun getNoteByBlock(blockId: String) {
        val disposable = courseAPI.getBlockNote(courseId, blockId).subscribe({ t ->
            NoteManager.getInstance().cacheBlockNotes(blockId, t)
            mView.getNoteSuccess(blockId)
        }, {
            mView.dismissWaitDialog()
        })
        mCompositeDisposable.add(disposable)
    }

    /**
     * Cancels the PDF timer and every pending request so that no callback reaches a destroyed
     * view.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        disposable?.dispose()
        mCompositeDisposable.clear()
    }
}
