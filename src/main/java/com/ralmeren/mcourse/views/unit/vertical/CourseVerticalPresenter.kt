/*
 * Presenter for a course unit screen: it reads a course id and a block id from a bundle, builds
 * that unit's list of blocks from the app-level course cache and hands it to the view as JSON.
 * Most later lookups search that list, so download checks, analytics and bus events find nothing
 * until getComponentList has emitted. Video URLs and quality variants are fetched over the network
 * and written into the VideoData before the view is refreshed. Play positions are saved to both
 * video and audio records, and Rx subscriptions go into one composite that release clears, except
 * the topic request, which is held apart so it can be cancelled on its own.
 */
package com.ralmeren.mcourse.views.unit.vertical

import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSONObject
import com.huawei.common.base.model.course.BlockModel
import com.huawei.common.base.model.course.DiscussionData
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.toBlockModel
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.base.service.CApi
import com.huawei.common.base.service.CDiscussionApi
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.business.discussion.model.DiscussionTopic
import com.huawei.common.business.discussion.model.DiscussionTopicDepth
import com.huawei.common.library.audio.playback.ExoPlayback
import com.huawei.common.library.db.business.AudioRecordBiz
import com.huawei.common.library.db.business.VideoRecordBiz
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.download.utils.DownloadHelper
import com.huawei.common.library.videoplayer.model.VideoQuality
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.toJsonString
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.base.BaseApplication
import com.ralmeren.constants.EdxCookieManager
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mcourse.utils.CourseRouter

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class CourseVerticalPresenter(private val view: CourseVerticalContract.View) :
        CourseVerticalContract.Presenter {
    /**
     * Blocks of the current unit, replaced on each successful getComponentList; null until then,
     * so getBlockModel and getBlockModelByTopicId return null meanwhile.
     */
    private var list: MutableList<BlockModel>? = null
    var courseId: String? = null
    private var blockId: String? = null
    /**
     * release calls clear rather than dispose, so this composite still accepts and runs
     * subscriptions added afterwards.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * Kept outside the composite so stopGetThreadTopic can cancel only the topic request.
     */
    private var topicDisposable: Disposable? = null

    /**
     * With a null bundle the ids keep their earlier values; observeRxBus is still called either
     * way.
     */
    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            courseId = bundle.getString("edxCourseId")
            blockId = bundle.getString("edxBlockId")
        }
        observeRxBus()
    }


    /**
     * Both a null and an empty cached audio list give false.
     */
    fun hasAudio() : Boolean{
        val courseAudios = CEdxCourseCache.getCourseAudioListByCourseId(courseId)
        return !(courseAudios == null || courseAudios.isEmpty())
    }

    override fun loadData() {
        val application = BaseApplication.getApplication()
        val cookieManager = EdxCookieManager.getSharedInstance(application)
        // A missing or expired session cookie is refreshed first, and the component list is
        // requested only in the refresh's success callback.
        if (cookieManager.isSessionCookieMissingOrExpired) {
            compositeDisposable.add(EdxCookieManager.getSharedInstance(application).refreshCookie().subscribe { getComponentList() })
        } else {
            getComponentList()
        }
    }

    override fun getComponentList() {
        // The cache lookup and serialization run off the main thread; ioToMain delivers the JSON
        // to the view on the main thread.
        compositeDisposable.add(Observable.create<String> { e ->
            //使用app级别的缓存
            val component = CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
            // If the course is not cached or the block id is not found, nothing is emitted,
            // view.loadData is not called and list keeps its previous value.
            if (component != null) {
                val blockComponent = component.findByModuleId(blockId)
                blockComponent?.let {
                    list = ArrayList()
                    // A leaf block gives a one-item list and a vertical gives its child leaves; a
                    // container that is not vertical, or a vertical without children, leaves the
                    // new list empty, so an empty JSON array is sent.
                    if (!it.isContainer) {
                        list?.add(it.toBlockModel())
                    } else if (it.isVertical) {
                        val childLeafs = it.childLeafs
                        if (childLeafs != null && childLeafs.isNotEmpty()) {
                            list?.addAll(childLeafs.map { child -> child.toBlockModel() })
                        }
                    }
                    e.onNext(list!!.toJsonString())
                }
            }
        }.compose(RxTools.ioToMain()).subscribe { json ->
            view.loadData(json)
        })
    }

    override fun getThreadTopic(courseId: String?, topicId: String?) {
        // A null or empty course id returns before the waiting dialog is shown.
        if (courseId.isNullOrEmpty()) {
            return
        }
        view.showWaitingDialog()
        topicDisposable = CDiscussionApi.getCourseTopics(courseId).subscribe({ discussionTopicDepthList: List<DiscussionTopicDepth> ->
            view.hideWaitingDialog()
            // Each depth entry is reduced to its topic, then searched recursively; with no match
            // the first top-level topic is used, e.g. topics [A, B] with an unknown topicId pass
            // A, and an empty result passes null. On error the dialog is hidden and no thread
            // screen is shown.
            val depthList = discussionTopicDepthList.map { it.discussionTopic }
            val tempTopic = findTopicById(topicId, depthList)
            val topic = tempTopic ?: depthList.firstOrNull()
            view.showCreateThread(courseId, topic)
        }) { view.hideWaitingDialog() }
    }

    override fun stopGetThreadTopic() {
        topicDisposable?.dispose()
    }

    /**
     * Linear search by block id; the first match wins.
     */
    override fun getBlockModel(blockId: String): BlockModel? {
        return list?.firstOrNull { it.blockId == blockId }
    }

    override fun getBlockModelByTopicId(topicId: String?): BlockModel? {
        // Only blocks whose data is DiscussionData are compared, so other block types never match
        // a topic id.
        return list?.firstOrNull { it.data is DiscussionData && (it.data as DiscussionData).topicId == topicId }
    }

    /**
     * A non-empty URL from the response replaces videoUrl; a failed request still calls
     * formatAudibility with null so the view is refreshed with the data already held.
     */
    fun doRquestVideoPlayUrl(videoData: VideoData, blockModel: BlockModel) {
        compositeDisposable.add(CApi.getVideoUrlById(videoData.videoId)
                .subscribe({ videoIDBean ->
                    if (!videoIDBean?.videoUrl.isNullOrEmpty()) {
                        videoData.videoUrl = videoIDBean?.videoUrl
                    }
                    formatAudibility(videoIDBean?.videoQualities, videoData, blockModel)
                }) { formatAudibility(null, videoData, blockModel) })
    }

    private fun formatAudibility(videoQualities: List<VideoQuality>?,  videoModel: VideoData, blockModel: BlockModel) {
        // A null or empty quality list leaves all four URLs untouched; otherwise each is set from
        // the first matching quality or to null, e.g. a list holding only a standard entry sets
        // mediumUrl and clears extremeUrl, lowUrl and highUrl.
        if (!videoQualities.isNullOrEmpty()) {
            val extremeUrl = videoQualities.firstOrNull { it.isFaster }?.videoUrl
            val lowUrl = videoQualities.firstOrNull { it.isSmooth }?.videoUrl
            val mediumUrl = videoQualities.firstOrNull { it.isStandard }?.videoUrl
            val highUrl = videoQualities.firstOrNull { it.isHigh }?.videoUrl
            videoModel.extremeUrl = extremeUrl
            videoModel.lowUrl = lowUrl
            videoModel.mediumUrl = mediumUrl
            videoModel.highUrl = highUrl
        }
        view.updateVideoView(videoModel, blockModel)
    }


    override fun checkDownloadState(blockId: String) {
        compositeDisposable.add(DownloadHelper.getDownloadState(blockId).subscribe { state ->
            view.updateDownloadState(blockId, state)
        })
    }

    /**
     * If the player is playing, its position is saved under its own queue id and the block id
     * taken from its media id before it is stopped. Those locals exist only inside the if block,
     * so the position lookup uses this presenter's courseId and the blockId argument.
     */
    override fun checkPlayProgress(blockId: String) {
        val app = BaseApplication.application
        val username = LoginPrefs.getInstance().username
        val disposable = Observable.create<Long> { e ->
            if (ExoPlayback.getInstance().state == PlaybackStateCompat.STATE_PLAYING) {
                val mediaId = ExoPlayback.getInstance().currentMediaId
                val streamPositionOld = ExoPlayback.getInstance().currentStreamPosition
                val courseId = ExoPlayback.getInstance().currentQueueId
                val blockId = CommonUtils.getBlockIdFromMediaId(mediaId)
                savePlayProgress(courseId, blockId, streamPositionOld)
            }
            ExoPlayback.getInstance().stop(true)
            val lastProgress = VideoRecordBiz.getLastPlayPosition(app, courseId, blockId, username)
            e.onNext(lastProgress)
        }.compose(RxTools.ioToMain()).subscribe { lastPlayPosition ->
            if (lastPlayPosition > 0) {
                view.updateVideoProgress(blockId, lastPlayPosition)
            }
        }
        addDisposable(disposable)
    }

    override fun trackPlayEvent(type: String, blockId: String?, position: Long, isAutoComplete: Boolean) {
        // Calls for a null block id or a block not in list are dropped; an unknown type records
        // nothing.
        if (blockId == null) {
            return
        }
        getBlockModel(blockId)?.let {
            val videoUrl = (it.data as? VideoData)?.videoUrl
            when (type) {
                "play_video" -> EdxAnalytics.trackVideoPlayEvent(it.courseId, blockId, videoUrl, position)
                "pause_video" -> {
                    // Pausing also saves the position so reopening the block can resume there.
                    EdxAnalytics.trackVideoPauseEvent(it.courseId, blockId, videoUrl, position)
                    //记录退出时的播放位置
                    savePlayProgress(it.courseId, blockId, position)
                }
                "stop_video" -> {
                    // After auto-completion 0 is saved instead of the position, so
                    // checkPlayProgress will not restore a finished video.
                    EdxAnalytics.trackVideoStopEvent(it.courseId, blockId, videoUrl, position)
                    //记录退出时的播放位置
                    savePlayProgress(it.courseId, blockId, if (isAutoComplete) 0 else position)
                }
                "load_video" ->EdxAnalytics.trackVideoLoadEvent(it.courseId, blockId, videoUrl, position)
                else -> {
                }
            }
        }
    }

    override fun trackSeekEvent(blockId: String?, from: Long, to: Long) {
        if (blockId == null) {
            return
        }
        getBlockModel(blockId)?.let {
            val videoUrl = (it.data as? VideoData)?.videoUrl
            EdxAnalytics.trackVideoSeekEvent(it.courseId, blockId, videoUrl, from, to)
        }
    }

    override fun trackSpeedEvent(blockId: String?, position: Long, from: String?, to: String?) {
        if (blockId == null) {
            return
        }
        getBlockModel(blockId)?.let {
            // Speed changes go through the audio speed event, using the video URL as identifier.
            val identifier = (it.data as? VideoData)?.videoUrl
            EdxAnalytics.trackAudioSpeedEvent(it.courseId, blockId, identifier, position, from, to)
        }
    }

    override fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun release() {
        // The topic request is disposed separately because it is not held in the composite.
        compositeDisposable.clear()
        topicDisposable?.dispose()
    }

    /**
     * Depth-first search that checks each topic before its children and returns the first match; a
     * null topicId matches a topic whose identifier is null.
     */
    private fun findTopicById(topicId: String?, depthList: List<DiscussionTopic>?): DiscussionTopic? {
        depthList?.forEach {
            val tempTopic = if (it.identifier == topicId) it else findTopicById(topicId, it.children)
            if (tempTopic != null) {
                return tempTopic
            }
        }
        return null
    }

    private fun savePlayProgress(courseId: String?, blockId: String?, lastPosition: Long) {
        val app = BaseApplication.application
        val username = LoginPrefs.getInstance().username
        // The same position is written to the video record under blockId and to the audio record
        // under the id CommonUtils derives from it.
        val audioBlockId = CommonUtils.getAudioSectionId(blockId)
        VideoRecordBiz.saveLastPlayPosition(app, courseId, blockId, lastPosition, username)
        AudioRecordBiz.saveLastPlayPosition(app, courseId, audioBlockId, lastPosition)
    }

    /**
     * rxbus订阅
     */
    private fun observeRxBus() {
        // A single bus subscription handles every event code; codes other than the three below are
        // ignored.
        compositeDisposable.add(CommonRxBus.getInstance().toObserverable().subscribe {
            when(it.code){
                CommonActionType.RXBUS_EVENT_DOWNLOAD_FILE_SUCCESS->{
                    val resource = it.content
                    if (resource != null && resource is DownloadItem) {
                        // Only completed downloads for this course whose resource id is a block in
                        // list reach the view, marked STATE_DONE.
                        if (resource.courseId == courseId) {
                            val blockId = resource.resourceId
                            blockId?.let {
                                getBlockModel(blockId)?.let {
                                    view.showDownloadSuccess()
                                    view.updateDownloadState(it.blockId, DownloadHelper.STATE_DONE)
                                }
                            }
                        }
                    }
                }
                CommonActionType.RXBUS_EVENT_CHECK_DOWNLOAD->{
                    val currentBlockId = it.content
                    // The content must be a String naming a block in list before the download
                    // state is queried.
                    if (currentBlockId != null && currentBlockId is String) {
                        list?.let{ list->
                            if(list.any {item-> item.blockId == currentBlockId }){
                                checkDownloadState(currentBlockId)
                            }
                        }
                    }
                }
                CommonActionType.RXBUS_EVENT_HT_NOTIFICATION->{
                    // Content is read as a JSONObject whose name and data strings are forwarded to
                    // the view as one event.
                    val eventData = it.content as JSONObject?
                    eventData?.let { data ->
                        val eventName = data.getString("name")
                        val jsonData = data.getString("data")
                        view.execEventDispatch(eventName, jsonData)
                    }
                }

            }

        })
    }

    fun openVideoList(context: Context, currentVideoId: String) {
        CourseRouter.gotoVideoHomeActivity(context, courseId, currentVideoId, true)
        // The video list is opened first; only a FragmentActivity context is finished, so other
        // contexts remain open.
        if (context is FragmentActivity) {
            context.finish()
        }
    }

}
