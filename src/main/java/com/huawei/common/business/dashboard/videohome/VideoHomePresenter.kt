/*
 * Runs a course's video player screen. Arguments from initData pick a course and starting block.
 * The video list is filtered from the cached course tree, and the chosen block is shown through
 * the view while learning records are saved. The presenter also hands playback to and from the
 * audio player and starts single-video downloads through a bound DownloadService. Lifecycle
 * callbacks bind that service in onCreate and, in onDestroy, unbind it, dispose every subscription
 * and cancel the coroutine scope, so the presenter must be registered as a lifecycle observer
 * before use.
 */
package com.huawei.common.business.dashboard.videohome

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.huawei.common.base.model.course.CourseBaseInfo
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.DownloadListFilter
import com.huawei.common.base.model.course.Filter
import com.huawei.common.base.model.course.VideoBlockModel
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.fetchAllMatchedLeafComponents
import com.huawei.common.base.model.course.video_block_set
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.base.service.CApi
import com.huawei.common.business.analytic.ware.EdxWareReport
import com.huawei.common.library.db.business.LearningRecordBiz
import com.huawei.common.library.download.manager.DownloadService
import com.huawei.common.library.download.utils.DownloadHelper
import com.huawei.common.library.download.utils.DownloadUtil
import com.huawei.common.library.videoplayer.listener.NavigationCallback
import com.huawei.common.library.videoplayer.utils.MediaPositionHelper
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.base.CalculateProgressUtil
import com.huawei.common.utils.ktx.launchWithoutError
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.rxjava.RxTools

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Presenter that acts as lifecycle observer, navigation callback and coroutine scope for the video
 * home screen. Most state below is filled by initData and then read by the playback and download
 * methods.
 */
class VideoHomePresenter(val view: VideoHomeContract.IView) : VideoHomeContract.IPresenter, DefaultLifecycleObserver,
    NavigationCallback, CoroutineScope {

    /**
     * Collects every Rx subscription made here so onDestroy can drop them together.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    private var courseId: String? = null
    /**
     * Starts as the block id from the arguments, then is replaced by startPlayBlock on each play.
     * isLast and switchNext compare list items against it.
     */
    private var playingBlockId: String? = null
    /**
     * Audio queue for the course from the cache. When null, openAudioPlayer does nothing and
     * showPlayingBlock gets null instead of a boolean.
     */
    private var audioComponents: List<MediaSessionCompat.QueueItem>? = null
    /**
     * Video leaves in tree traversal order. switchNext and isLast rely on this order, and the list
     * is cleared and refilled on every fetch.
     */
    private val videoComponents = mutableListOf<CourseComponent>()
    private var tree: CourseComponent? = null
    private var courseBaseInfo: CourseBaseInfo? = null
    private var downloadBinder: DownloadService.DownloadBinder? = null
    private var from: String? = null
    /**
     * When true, playback moves to the block after playingBlockId instead of playing that block
     * itself.
     */
    private var next = false

    /**
     * SupervisorJob keeps one failing child from cancelling the others. onDestroy cancels the
     * whole scope.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        initDownloadService(owner)
    }

    // 销毁绑定服务
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // The binding made in onCreate is released whether or not the service has connected yet.
        if (owner is FragmentActivity) {
            owner.unbindService(connection)
        }
        // Dispose first, then cancel. RxJava disposes anything added to an already disposed
        // CompositeDisposable, so the presenter is not meant to be reused after this.
        compositeDisposable.dispose()
        this.cancel()
    }

    /**
     * Reads course id, block id, the next flag and the source page. With a null bundle every field
     * stays unset, and fetchData shows the empty state.
     */
    override fun initData(bundle: Bundle?) {
        bundle?.let {
            courseId = bundle.getString("edxCourseId")
            playingBlockId = bundle.getString("edxBlockId")
            next = bundle.getBoolean("edx_video_next")
            from = bundle.getString("from_page")
        }
        fetchData()
    }

    fun fetchData() {
        // Without a course id only the empty state is shown. Nothing else is loaded.
        if (courseId == null) {
            view.showEmpty()
        }
        courseId?.let {
            view.showVideoDirection(it)
            // The tree may be null when the course is not in the cache. The video list then comes
            // out empty and the view shows the unsupported state.
            tree = CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
            getCourseRunInfo(it)
            findAudioAndVideoComponents()
        }
    }

    private fun getCourseRunInfo(courseId: String) {
        courseBaseInfo = CEdxCourseCache.getCourseBaseInfo(courseId)
        view.queryOpinion(courseId)
    }

    private fun findAudioAndVideoComponents() {
        // The audio list is read synchronously, while the video list below is built inside an
        // Observable.
        audioComponents = CEdxCourseCache.getCourseAudioListByCourseId(courseId)
        compositeDisposable.add(
            Observable.create<List<CourseComponent>> { emitter ->
                videoComponents.clear()
                tree?.let {
                    // 只保留非音频模式的视频节点
                    it.fetchAllMatchedLeafComponents(videoComponents,
                        Filter { component ->
                            return@Filter video_block_set.contains(component.type) && component.data is VideoData &&
                                    !(component.data is VideoData && (component.data as VideoData).playMode == "audio")
                        })
                }
                // Emits the shared mutable list itself rather than a copy.
                emitter.onNext(videoComponents)
            }
                .compose(RxTools.ioToMain())
                .subscribe(Consumer {
                    // An empty list means the course has no playable video, so the view shows the
                    // unsupported state.
                    if (it.isNullOrEmpty()) {
                        //无视频节目
                        view.showUnSupportBlock()
                    } else {
                        view.setVideoComponents(it)
                        fetchPlayingBlock()
                    }
                }, Consumer {
                    //无视频节目
                    view.showUnSupportBlock()
                })
        )
    }

    private fun fetchPlayingBlock() {
        // Worked example with the list [a, b, c]. If the id is b, switchNext plays c. If the id is
        // c, isLast is true, so the toast is shown and playback wraps to a.
        if (next) { //下一节
            if (isLast()) { //最后一节
                view.toastLastVideo()
                if (videoComponents.isNotEmpty()) {
                    playingBlock(videoComponents[0])
                }
            } else {
                switchNext()
            }
        } else { //指定视频
            // A missing id shows the unsupported state. The call below then does nothing because
            // it receives null.
            if (playingBlockId == null) {
                view.showUnSupportBlock()
            }
            playingBlock(playingBlockId)
        }
    }

    /**
     * Always the instance held in videoComponents, or null when the last lookup found no match.
     */
    internal var playingCourseComponent: CourseComponent? = null
    /**
     * Takes the first list entry with a matching id. A null result makes startPlayBlock show the
     * unsupported state.
     */
    private fun playingBlock(blockId: String?) {
        blockId?.let {
            playingCourseComponent =
                run find@{ videoComponents.forEach { if (it.id == blockId) return@find it }; null }
            startPlayBlock(playingCourseComponent)
        }
    }

    /**
     * Resolves the given component by id against videoComponents again. A component outside the
     * filtered list, such as an audio-mode block, therefore ends in the unsupported state.
     */
    fun playingBlock(block: CourseComponent?) {
        block?.let {
            playingCourseComponent =
                run find@{ videoComponents.forEach { if (it.id == block.id) return@find it }; null }
            startPlayBlock(playingCourseComponent)
        }
    }

    private fun startPlayBlock(playBlock: CourseComponent?) {
        if (playBlock == null) {
            view.showUnSupportBlock()
        }
        playBlock?.let {
            playingBlockId = it.id
            // The second argument tells the view whether an audio queue exists.
            view.showPlayingBlock(it, audioComponents?.isNotEmpty())
            updateBlockRecord(it)
        }
    }

    /**
     * Remembers the unit and vertical of the previous play, so updateBlockRecord can report on the
     * block that was just left.
     */
    private var lastUnitId: String? = null
    private var lastVerticalId: String? = null

    private fun updateBlockRecord(playBlock: CourseComponent) {
        // Receives the previous vertical id, because it runs before lastVerticalId is overwritten.
        EdxWareReport.goToPosition(playBlock, lastVerticalId)

        val verticalId = playBlock.parent?.blockId
        val unitId = playBlock.parent?.id
        val blockId = playBlock.id
        lastVerticalId = verticalId
        // A block without a parent unit saves no record and sends no event.
        unitId?.let {
            // Worked example. The first play in unit U1 sets lastUnitId to U1 and fetches U1's
            // completion. A later play in U2 fetches U1's completion again, then sets lastUnitId
            // to U2. So completion is always requested for the unit being left.
            if (lastUnitId == null) {
                lastUnitId = unitId
            }
            CApi.getCompletion(playBlock.courseId, lastUnitId!!)?.let {
                compositeDisposable.add(it)
            }
            lastUnitId = unitId
            // 上报当前观看的Component Block
            compositeDisposable.add(CApi.saveLearningRecord(playBlock.courseId, blockId).subscribe())
            compositeDisposable.add(LearningRecordBiz.saveLearningBlock(playBlock.courseId, lastUnitId, blockId).subscribe())
            // Tells other screens which course and unit are now current.
            CommonRxBus.getInstance().send(
                CommonRxBus.Event(
                    CommonActionType.RXBUS_EVENT_UPDATE_VERTICAL,
                    Pair<String, String?>(playBlock.courseId, lastUnitId)
                )
            )
        }
    }

    /**
     * Stores the same position under the audio section id and under the video block id, then opens
     * the audio player. Nothing happens without a course id.
     */
    fun toPlayAudioBlock(context: FragmentActivity, blockId: String, position: Long) {
        if (courseId != null) {
            launchWithoutError {
                val audioBlockId: String = CommonUtils.getAudioSectionId(blockId)
                MediaPositionHelper.saveAudioPosition(courseId, audioBlockId, position)
                MediaPositionHelper.saveVideoPosition(courseId, blockId, position)
                openAudioPlayer(context, blockId)
            }
        }
    }

    /**
     * 打开音视频播放器
     */
    private fun openAudioPlayer(context: FragmentActivity, blockId: String?) {
        // The player opens only when an audio queue exists.
        audioComponents?.let {
            // Uses the queueId of the first item whose mediaId contains blockId, not its list
            // position. Example: mediaId "x-b1" with queueId 4 gives 4 for "b1". A null blockId or
            // no match gives -1.
            val index: Int = blockId?.let {
                audioComponents!!.find { queueItem ->
                    queueItem.description?.mediaId?.contains(blockId) ?: false
                }?.queueId?.toInt() ?: -1
            } ?: -1
            view.setScreenPortrait()
            CRouter.goToMusicPlayForVideo(
                context, it, courseId,
                courseBaseInfo?.title,
                courseBaseInfo?.cover,
                index,
                "mooc"
            )
        }
    }

    /**
     * Called with the id of the track the audio player ended on. It finds the first video whose
     * blockId is contained in that id.
     */
    fun resumeVideoPlayer(musicId: String?) {
        musicId?.let { audioPlayBlockId ->
            run videoComponentLoop@{ videoComponents.forEach { executor ->
                if (audioPlayBlockId.contains(executor.blockId)) {
                    launchWithoutError {
                        val videoPosition = MediaPositionHelper.getAudioPosition(
                            executor.courseId,
                            audioPlayBlockId
                        )
                        // For the block already on screen only a seek is needed. For any other
                        // block, the audio position is first saved as its video position and then
                        // that block is played.
                        if (executor == playingCourseComponent) {
                            view.seekVideoPlayer(videoPosition)
                        } else {
                            saveVideoLastPlayPosition(executor.courseId, executor.blockId, videoPosition)
                            playingBlock(executor.id)
                        }
                    }
                    // Leaves the loop after the first match, so at most one coroutine is launched.
                    return@videoComponentLoop
                }
            } }
        }
    }

    internal fun saveVideoLastPlayPosition(
        courseId: String,
        blockId: String,
        position: Long
    ) {
        launchWithoutError {
            MediaPositionHelper.saveVideoPosition(
                courseId, blockId,
                position
            )
        }
    }

    /**
     * Starts and also binds the service. A started service keeps running after the unbind in
     * onDestroy until it is stopped.
     */
    private fun initDownloadService(owner: LifecycleOwner) {
        if (owner is FragmentActivity) {
            val it = Intent(owner, DownloadService::class.java)
            owner.startService(it)
            owner.bindService(it, connection, Context.BIND_AUTO_CREATE)
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // downloadBinder stays null until this runs, so startDownload in addToDownload is
            // skipped before the connection exists.
            downloadBinder = service as DownloadService.DownloadBinder
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    /**
     * Looks up the stored download state of the resource. It does nothing when no course id is
     * set.
     */
    fun downloadBlock(
        context: FragmentActivity,
        resourceId: String
    ) {
        //打开下载管理界面
        if (courseId != null) {
            //判断此任务是否已经在下载列表
            compositeDisposable.add(
                DownloadHelper.getDownloadState(resourceId).subscribe(Consumer {
                    // Waiting, downloading and done open the download manager, and not started goes
                    // through the network check. Any other value does nothing.
                    when (it) {
                        DownloadHelper.STATE_ING,
                        DownloadHelper.STATE_DONE,
                        DownloadHelper.STATE_WAITING -> {
                            openDownloadManager(context)
                        }
                        DownloadHelper.STATE_NOT -> view.checkNetWork(courseId, resourceId)
                    }
                })
            )
        }
    }

    /**
     * Needs both the course id and the cached base info. If either is missing, nothing opens.
     */
    private fun openDownloadManager(context: Context) {
        courseId?.let {
            courseBaseInfo?.let { courseBase ->
                view.setScreenPortrait()
                // Turns the stored cover value into a full image URL.
                val cover = CAppProxy.environment.getImageUrl(courseBase.cover)
                CommonRouter.showDownloadManagerActiviity(
                    context, it, courseBase.title,
                    cover, "mooc", false
                )
            }
        }
    }

    /**
     * 开启单个视频的下载任务
     */
    fun addToDownload(courseId: String?, blockId: String, initPause: Boolean = false) {
        // Nothing is queued when the course tree is not loaded.
        if (tree != null) {
            val downloadables = mutableListOf<CourseComponent>()
            tree!!.fetchAllMatchedLeafComponents(
                downloadables,
                DownloadListFilter
            )
            val currentComponent = downloadables.firstOrNull { it.blockId == blockId }
            //获得所有视频列表
            val videos = mutableListOf<CourseComponent>()
            tree!!.fetchAllMatchedLeafComponents(videos,
                DownloadListFilter
            )
            // Both lists are built with the same filter, so order is the component's position
            // among downloadable leaves. Example: the third leaf gives 2, and a missing component
            // gives -1.
            val order = videos.indexOf(currentComponent)
            val username = CAppProxy.environment.userName

            // The same video and non-audio check used to build videoComponents.
            if (currentComponent != null && video_block_set.contains(currentComponent.type) && currentComponent.data is VideoData && !(currentComponent.data is VideoData && (currentComponent.data as VideoData).playMode == "audio")) {
                // Uses the courseId parameter here, not the presenter's field.
                val baseInfo = CEdxCourseCache.getCourseBaseInfo(courseId)
                val item = DownloadHelper.convertToDownloadItem(
                    currentComponent as VideoBlockModel, username, order)
                //转成图片地址
                val imgUrl = CAppProxy.environment.getImageUrl(baseInfo?.cover)
                // The check-download event is sent only after the item is stored in the database.
                compositeDisposable.add(
                    DownloadHelper.addItemToDb(mutableListOf(item), courseId,
                        username, imgUrl, baseInfo?.title, "mooc")
                        .subscribe(
                            Action {
                                //更新下载图标状态\数量
                                CommonRxBus.getInstance().send(
                                    CommonRxBus.Event(
                                        CommonActionType.RXBUS_EVENT_CHECK_DOWNLOAD,
                                        blockId
                                    )
                                )
                            }
                        )
                )
                //进入下载队列
                val downloader = DownloadUtil.getDownloaderByType(item)
                // With initPause the downloader is paused before it is handed to the service, so
                // it is queued but not running.
                if (initPause) {
                    downloader.onPause()
                }
                downloadBinder?.startDownload(downloader)
                view.toastBeginDownload(initPause)
            }
        }
    }

    /**
     * Does nothing at the end of the list or when the current id is not in the list. Example: with
     * [a, b, c] playing a, it plays b.
     */
    override fun switchNext() {
        if (isLast()) return
        videoComponents.apply {
            val index = indexOfFirst { playingBlockId == it.id }
            if (index == -1) return
            if (index == size - 1) return
            playingBlock(videoComponents[index + 1])
        }
    }

    /**
     * Empty and single-item lists count as last even when nothing is playing. Otherwise the last
     * entry's id is compared with playingBlockId.
     */
    override fun isLast(): Boolean {
        if (videoComponents.isEmpty()) return true
        if (videoComponents.size <= 1) return true
        return videoComponents.lastOrNull()?.id == playingBlockId
    }

    fun openCourseDetailPage(context: Context) {
        courseId?.let {
            CRouter.showCourseDashboardTabs(context, it, "", "", 1)
        }
    }

    fun canOpenCourseDetail(): Boolean {
        // True only when the screen was opened with from_page set to "vertical".
        return from == "vertical"
    }

    /**
     * Compares by id. It returns false when either side is null.
     */
    fun isPlayingCourseComponent(courseComponent: CourseComponent?): Boolean {
        courseComponent?.let {
            playingCourseComponent?.let {
                return courseComponent.id == playingCourseComponent?.id
            }
        }
        return false
    }

    /**
     * Looks the id up as a block id first, then as a module id. Unknown blocks and blocks whose
     * progress is already at least 1 are skipped.
     */
    fun postCompletion(id: String?) {
        val block = tree?.findByBlockId(id) ?: tree?.findByModuleId(id)
        if (block == null || block.progress >= 1) return
        compositeDisposable.add(CApi.postCompletion(block).subscribe(Consumer {
            // After a successful post, progress is recomputed locally and a completion event is
            // broadcast. Errors have no handler here.
            CalculateProgressUtil.updateProgress(block)
            CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_COMPLETION_POSTED))
        }))
    }
}
