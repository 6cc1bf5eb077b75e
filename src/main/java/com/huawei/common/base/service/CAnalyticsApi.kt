/*
 * Sends course analytics to the backend through a Retrofit service held in a shared field, which
 * reset() rebuilds from the current retrofit instance. postTrackEvent and postAudioPlayTime send
 * JSON bodies and return Observables that the caller subscribes to. The track*Action methods read
 * the cached course tree, fill the event's page and context from the block's place in that tree,
 * and log the event through EdxAnalyticsService. The track*Record methods build heartbeat JSON
 * with EdxHeartBeatBuilder and post it through postRecord. postLocalCompletion posts a completion
 * right away when online and the block is cached, and otherwise queues a WorkManager job that
 * waits for a network connection.
 */
package com.huawei.common.base.service

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.getIndex
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.business.analytic.EdxAnalyticsService
import com.huawei.common.business.analytic.heartbeat.EdxHeartBeatBuilder
import com.huawei.common.business.analytic.model.EdxCourseBaseEvent
import com.huawei.common.business.analytic.worker.EdxOfflineWorker
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.other.NetWorkUtils
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.toJsonString
import com.huawei.common.utils.toRequestBody
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

object CAnalyticsApi {
    /**
     * Set once in init and replaced by reset(), so every call uses whichever service instance is
     * current at that moment.
     */
    private var cAnalyticsService: CAnalyticsService

    init {
        cAnalyticsService = getAnalyticsServices()
    }

    /**
     * 提交统计数据
     */
    fun postTrackEvent(log: JSONObject): Observable<String> {
        // RalmeRen builds use the mobile track endpoint. Other builds go through the edx proxy
        // path.
        val url = if (CAppProxy.isRalmeRen()) {
            "/api/mobile/v0.5/track/event"
        } else {
            "ProxyForText/edx/api/track/v1/event"
        }
        // The response body is read into a String inside map, and RxTools.ioToMain sets the
        // threads that the caller's subscriber runs on.
        return cAnalyticsService.postTrackEvent(url, log.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                .map { responseBody: ResponseBody -> responseBody.string() }
                .compose(RxTools.ioToMain())
    }

    private fun getAnalyticsServices(): CAnalyticsService {
        // Retrofit builds the implementation from CAnalyticsService's annotations, and relative
        // paths resolve against this retrofit's base URL.
        return CAppProxy.mNetWorkProvider.retrofit.create(
                CAnalyticsService::class.java)
    }

    /**
     * Call this after the provider's retrofit changes; otherwise requests keep going to the old
     * instance.
     */
    fun reset() {
        cAnalyticsService = getAnalyticsServices()
    }

    /**
     * 提交听说课播放章节时长
     */
    fun postAudioPlayTime(courseId: String?, courseName: String?, voiceBlockId: String?, voiceBlockName: String?, broadcastTime: Long): Observable<String> {
        // org.json drops a key when it is put with a null value, so a null course or block field
        // is left out of the body rather than sent as null.
        val param = JSONObject()
        param.put("w3Account", CAppProxy.environment.userName)
        param.put("edxCourseId", courseId)
        param.put("courseName", courseName)
        param.put("broadcastTime", broadcastTime)
        param.put("voiceBlockId", voiceBlockId)
        param.put("voiceBlockName", voiceBlockName)
        return cAnalyticsService.postAudioPlayTime(param.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                .map { responseBody: ResponseBody -> responseBody.string() }
                .compose(RxTools.ioToMain())
    }

    /**
     * Runs off the main thread and has an empty error handler, so an empty course cache means
     * nothing is logged, and nothing is logged when the block is not found either.
     */
    fun trackVideoAction(event: EdxCourseBaseEvent, courseId: String?, blockId: String?) {
        getCourseComponent(courseId).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ courseComponent ->
                    val context = event.context
                    val block = courseComponent?.findByBlockId(blockId)
                    block?.let {
                        // Inside this let, it is the block's parent. Its parent and grandparent
                        // give the ids for the courseware URL, and page and referer are set only
                        // when both exist.
                        it.parent?.let {
                            if (it.parent != null && it.parent.parent != null) {
                                val coursewareUrl = EdxAnalytics.getCoursewareUrl(courseId, it.parent.blockId, it.parent.parent.blockId)
                                event.page = coursewareUrl
                                event.referer = coursewareUrl
                            }
                            // The index comes from the parent, not the block. For example, an
                            // index of 2 gives a position of 3, while src and dst positions stay
                            // at 2.
                            val index = it.getIndex()
                            context.position = index + 1
                            context.src_position = index
                            context.dst_position = index
                            context.block_id = it.blockId
                            context.src_block_id = it.blockId
                            context.dst_block_id = it.blockId
                        }
                        // item_id is the block's own id, while the block_id fields hold the
                        // parent's id.
                        context.item_id = block.blockId
                        EdxAnalyticsService.log(event.toJsonString())
                    }
                }, { })
    }

    /**
     * Same lookup as trackVideoAction, except that the event is logged even when the block is not
     * found, with its context left as it was.
     */
    fun trackAudioAction(event: EdxCourseBaseEvent, courseId: String?, blockId: String?) {
        getCourseComponent(courseId).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ courseComponent ->
                    val context = event.context
                    val block = courseComponent?.findByBlockId(blockId)
                    block?.let {
                        it.parent?.let {
                            if (it.parent != null && it.parent.parent != null) {
                                val coursewareUrl = EdxAnalytics.getCoursewareUrl(courseId, it.parent.blockId, it.parent.parent.blockId)
                                event.page = coursewareUrl
                                event.referer = coursewareUrl
                            }
                            val index = it.getIndex()
                            context.position = index + 1
                            context.src_position = index
                            context.dst_position = index
                            context.block_id = it.blockId
                            context.src_block_id = it.blockId
                            context.dst_block_id = it.blockId
                        }
                        context.item_id = block.blockId
                    }
                    // Outside block?.let, so a missing block still produces a log entry without
                    // position or page data.
                    EdxAnalyticsService.log(event.toJsonString())
                }, { })
    }

    /**
     * Emits the cached tree once or fails with an error and never completes. The work runs on the
     * subscribing thread that callers pick with subscribeOn.
     */
    private fun getCourseComponent(courseId: String?): Observable<CourseComponent> {
        return Observable.create(ObservableOnSubscribe { emitter ->
            val courseComponent: CourseComponent? = CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
            if (null == courseComponent) {
                emitter.onError(NullPointerException("cache is empty"))
            } else {
                emitter.onNext(courseComponent)
            }
        })
    }

    fun trackAudioRecord(courseId: String?, mediaId: String?) {
        // Audio media ids are first turned into block ids; video ids are used directly.
        val blockId: String? = CommonUtils.getBlockIdFromMediaId(mediaId)
        trackBlockRecord(courseId, blockId)
    }

    fun trackVideoRecord(courseId: String?, videoId: String?) {
        trackBlockRecord(courseId, videoId)
    }

    /**
     * Internal so that code in this module, such as heartbeat senders, can post raw heartbeat
     * bodies.
     */
    internal fun postRecord(body: RequestBody): Observable<ResponseBody> {
        return cAnalyticsService.postRecord(body)
    }

    /**
     * A null block id, an unknown block or a block with a null id leaves the builder without a
     * module list.
     */
    private fun trackBlockRecord(courseId: String?, blockId: String?) {
        getCourseComponent(courseId).map { courseComponent ->
            val builder = EdxHeartBeatBuilder(courseId)
            blockId?.let { courseComponent.findByBlockId(it) }?.let { component ->
                if (component.id != null) {
                    component.id?.let {
                        // The module list holds only this block's id, and the vertical id is taken
                        // from its parent.
                        builder.setModuleList(arrayListOf(component.id))
                    }
                    component.parent?.let {
                        builder.setVerticalId(it.id)
                    }
                }
            }
            builder.build()
        }.flatMap { heartBeat ->
            val body = heartBeat.toString().toRequestBody("application/json".toMediaTypeOrNull())
            // Nothing to report without a module list
            if (!heartBeat.has("module_list")) {
                // An empty Observable completes without a network call, so heartbeats for blocks
                // that can't be resolved are dropped.
                Observable.empty<ResponseBody>()
            } else {
                postRecord(body)
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ }, { })
    }

    /**
     * Online with a cached block, the completion is posted now. If the device is offline or the
     * block is missing, a deferred job is queued as long as mediaId is not null.
     */
    fun postLocalCompletion(courseId: String?, mediaId: String?) {
        val networkAvailable: Boolean = NetWorkUtils.isNetworkConnected(CAppProxy.application)
        val block = CEdxCourseCache.getMediaBlock(courseId, mediaId)
        if (networkAvailable && block != null) {
            // A progress of 1 or more is treated as already complete, so no request is sent.
            if (block.progress < 1) {
                CApi.postCompletion(block).subscribe({ }, { })
            }
        } else if (mediaId != null) {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            // The course id and the media id are passed as the worker's input under these keys.
            val data = Data.Builder().putString("edxCourseId", courseId).putString("edxBlockId", mediaId).build()
            val localCompletionWork = OneTimeWorkRequest.Builder(EdxOfflineWorker::class.java)
                    .setInputData(data)
                    .setConstraints(constraints).build()
            // The unique work name is the mediaId with REPLACE, so a repeated call for the same
            // media replaces its pending job and only one job per media stays queued.
            WorkManager.getInstance(CAppProxy.application)
                    .beginUniqueWork(mediaId, ExistingWorkPolicy.REPLACE, localCompletionWork)
                    .enqueue()
        }
    }

    /**
     * Unlike trackBlockRecord, this posts even when moduleList is null, and failures are ignored.
     */
    fun trackVerticalRecord(courseId: String?, verticalId: String?, moduleList: List<String>?) {
        postRecord(EdxHeartBeatBuilder(courseId)
                .setVerticalId(verticalId)
                .setModuleList(moduleList)
                .build().toRequestBody())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ }, { })
    }
}
