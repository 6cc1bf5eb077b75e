/*
 * Wraps a Retrofit service so callers get course progress, study record, video and catalog network
 * calls as RxJava Observables, blocking Calls or suspend functions. Each method builds a request
 * path, picking a proxy form or a shorter form when CAppProxy.isRalmeRen() is true, and then
 * delegates to cService. cService is built from the network provider's Retrofit when the object is
 * first used, so reset() must run whenever that Retrofit is replaced, or calls keep going through
 * the old instance. getCompletion also writes back into the cached course tree, marking a unit
 * complete and recomputing its parent's progress.
 */
package com.huawei.common.base.service

import android.annotation.SuppressLint
import com.google.gson.GsonBuilder
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.ExamBlockModel
import com.huawei.common.base.model.course.OBSResponse
import com.huawei.common.base.model.course.V2VideoPreViewUrlEntity
import com.huawei.common.base.model.course.VideoPreUrlResponse
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.base.proxy.CEnvConst
import com.huawei.common.business.dashboard.video.model.LastAccessedResponse
import com.huawei.common.business.home.classfication.model.ClassificationData
import com.huawei.common.business.home.classfication.model.ClassificationRecyclerData
import com.huawei.common.business.home.classfication.utils.SortUtils
import com.huawei.common.library.videoplayer.model.VideoIDBean
import com.huawei.common.library.videoplayer.model.VideoQuality
import com.huawei.common.library.videoplayer.model.VideoUserInfo
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.toRequestBody
import com.huawei.common.utils.UrlUtil
import com.huawei.common.utils.base.CalculateProgressUtil
import com.huawei.common.utils.other.Language
import com.huawei.common.utils.other.NumberHelper
import com.huawei.common.utils.rxjava.RxTools
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.util.Date
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call

object CApi {

    // Currently used in offline
    private const val QUERY_BLOCK_KEY = "block_key"
    /**
     * postCompletion writes these same two keys as string literals, so renaming a key here must be
     * matched there.
     */
    private const val QUERY_COMPLETION = "completion"

    /**
     * Holds the proxy for the Retrofit instance that was current when it was last built; every
     * method below reads it, so a stale value sends requests to the old configuration.
     */
    private var cService: CService = getCServices()
    /**
     * Get service
     * @return service instance
     */
    private fun getCServices():CService {
        // Each call creates a new proxy bound to whatever retrofit the provider holds at that
        // moment.
        return CAppProxy.mNetWorkProvider.retrofit.create(CService::class.java)
    }

    /**
     * retrofit has been reset
     */
    fun reset() {
        // Call this after the provider's retrofit changes; until then, requests still go through
        // the proxy built earlier.
        cService = getCServices()
    }
    /**
     * Get the most recently read unit
     * [lastAccessedUrl]
     * @return unit information
     */
    fun getLastStudyUnit(courseId: String?): Observable<LastAccessedResponse> {
        val user: String? = CAppProxy.environment.userName
        val lastAccessedUrl: String =
            "ProxyForText/edx/v1/users/" + user + "/course_status_info/" + courseId
        var url: String = lastAccessedUrl
        // RalmeRen servers take the API path directly, without the ProxyForText/edx prefix.
        if (CAppProxy.isRalmeRen()) {
            url = "/api/mobile/v0.5/users/" + user + "/course_status_info/" + courseId
        }
        return cService.getLastStudyUnit(url).compose(RxTools.ioToMain())
    }

    /**
     * Get the completion status of a unit
     */
    @SuppressLint("CheckResult")
    fun getCompletion(courseId: String, unitId: String): Disposable? {
        var disposable: Disposable? = null
        val courseComponent: CourseComponent? =
            CEdxCourseCache.getComponentByIdFromAppLevelCache(courseId, unitId)
        // A missing component or a null progress counts as 0, so the request is still sent. For
        // example, progress 0.5 triggers the check, while progress 1.0 skips the network and the
        // method returns null.
        if ((courseComponent?.progress ?: 0f) < 1) {
            // The completion query targets the parent block's handler, and unitId travels as a
            // separate argument to getCompletion.
            val encodeParentId: String = CommonUtils.encodeUtf8(courseComponent?.parent?.id)
            val encodeCourseId: String = CommonUtils.encodeUtf8(courseId)
            var url: String  = ("ProxyForText/edx/api/html_submit/v1/courses/"
                    + encodeCourseId
                    + "/xblock/" + encodeParentId
                    + "/handler/xmodule_handler/get_completion")
            if (CAppProxy.isRalmeRen()) {
                url = "/courses/" + encodeCourseId + "/xblock/" + encodeParentId +
                        "/handler/xmodule_handler/get_completion"
            }
            // The request is subscribed right away and the Disposable is returned so the caller
            // can cancel it. Errors go to an empty handler and are dropped.
            disposable = cService.getCompletion(url, unitId).compose(RxTools.ioToMain())
                .subscribe({
                    // This is a plain substring test, so any response text that contains "true"
                    // anywhere counts as complete.
                    if (it.string().contains("true")) {
                        if (courseComponent != null) {
                            // Progress is set before calculateProgress runs so that the
                            // recomputation of the parent sees this unit as finished.
                            courseComponent.progress = 1f
                            CalculateProgressUtil.calculateProgress(courseComponent.parent)
                        }
                    }
                }, { })
        }
        return disposable
    }

    /**
     * Save study record
     * @param courseId  courser id
     * @param lastVisitId   current unit id
     * @return  null
     */
    fun saveLearningRecord(
        courseId: String,
        lastVisitId: String
    ): Observable<LastAccessedResponse> {
        val user: String? = CAppProxy.environment.userName
        // The RalmeRen form sends a JSON body to saveXLearningRecord. The other form passes the
        // ids as separate arguments to saveLearningRecord.
        if (CAppProxy.isRalmeRen()) {
            val jsonObject = JSONObject()
            jsonObject.put("last_visited_module_id", lastVisitId)
            // The modification date is the current time in ISO 8601, sent only on the RalmeRen
            // branch.
            jsonObject.put("modification_date",
                CommonUtils.getISO8601Timestamp(Date(System.currentTimeMillis())))
            val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            return cService.saveXLearningRecord(
                user,
                courseId,
                body
            ).compose(RxTools.ioToMain())
        }
        // user is passed in two argument positions of the service call, and lastVisitId is passed
        // as a plain argument.
        return cService.saveLearningRecord(
            user,
            courseId,
            user,
            lastVisitId
        ).compose(RxTools.ioToMain())
    }

    /**
     * Report completion progress
     * @param courseComponent model
     */
    fun postCompletion(courseComponent: CourseComponent?): Observable<ResponseBody> {
        // A null component yields empty course and parent ids, so the path is built with empty
        // segments.
        val courseId = courseComponent?.courseId ?: ""
        val courseIdEncoded: String = CommonUtils.encodeUtf8(courseId)
        val blockEncoded: String = CommonUtils.encodeUtf8(courseComponent?.parent?.id ?: "")
        var blockId = blockEncoded
        // Player and satisfaction survey blocks are addressed by their own encoded id instead of
        // the parent's. For example, a VIDEOJS component uses its own id, not its parent unit's.
        if (courseComponent?.type == BlockType.FLOWPLAYER || courseComponent?.type == BlockType.VIDEOJS || courseComponent?.type == BlockType.SATISFACTION_SURVEY) {
            blockId = CommonUtils.encodeUtf8(courseComponent.id)
        }
        val jsonObject = JSONObject()
        // Exam blocks override the id once more with getId(), which is not URL-encoded, and their
        // body carries only completion, without block_key.
        if (courseComponent is ExamBlockModel) {
            blockId = courseComponent.getId()
            jsonObject.put("completion", 1)
        } else {
            // block_key is always the component's own id, even when the URL addresses the parent.
            jsonObject.put("block_key", courseComponent?.id)
            jsonObject.put("completion", 1)
        }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // The proxy path ends with a slash and the RalmeRen path does not. Keep each one as it
        // is when editing.
        var url: String = "ProxyForText/edx/api/html_submit/v1/courses/" +
                courseIdEncoded + "/xblock/" + blockId + "/handler/publish_completion/"
        if (CAppProxy.isRalmeRen()) {
            url = "/courses/" + courseIdEncoded + "/xblock/" + blockId + "/handler/publish_completion"
        }
        return cService.postCompletion(
            url,
            body
        ).compose(RxTools.ioToMain())
    }

    /**
     * Offline upload completion progress
     * @param courseId  course id
     * @param blockType      type
     * @param blockId   block id
     * @param parentId  Unit level attribute id
     */
    fun postOfflineCompletion(courseId: String?, blockType: String?, blockId: String?, parentId: String?) {
        // The call is fire and forget. With no scheduler set in this method, create runs its body,
        // including the blocking execute(), on the calling thread. Any exception goes to the empty
        // error handler, and the Disposable is discarded.
        Completable.create { emitter: CompletableEmitter ->
            val courseIdEncoded: String = CommonUtils.encodeUtf8(courseId)
            var block = CommonUtils.encodeUtf8(parentId)
            // The type is compared to the enum names ignoring case. A null blockType matches none
            // of them, so the parent id is kept.
            if (blockType.equals(BlockType.FLOWPLAYER.toString(), ignoreCase = true)
                || blockType.equals(BlockType.VIDEOJS.toString(), ignoreCase = true)
                || blockType.equals(BlockType.SATISFACTION_SURVEY.toString(), ignoreCase = true)
            ) {
                block = CommonUtils.encodeUtf8(blockId)
            }
            var url: String = "ProxyForText/edx/api/html_submit/v1/courses/" +
                    courseIdEncoded + "/xblock/" + block + "/handler/publish_completion/"
            if (CAppProxy.isRalmeRen()) {
                url = "/courses/" + courseIdEncoded + "/xblock/" + block + "/handler/publish_completion"
            }
            val jsonObject = JSONObject()
            jsonObject.put(QUERY_BLOCK_KEY, blockId)
            jsonObject.put(QUERY_COMPLETION, 1)
            val body = jsonObject.toString().toRequestBody(
                "application/json".toMediaTypeOrNull()
            )
            // The response is not inspected, so a non-success HTTP status still leads to
            // onComplete.
            cService.postCompletionOffline(url, body).execute()
            emitter.onComplete()
        }.subscribe({ }, { })
    }

    /**
     * get pdf address
     * @param objectKey pdf id
     * @return pdf address
     */
    @Throws(IOException::class)
    fun getPdfUrl(objectKey: String?): String {
        // This is a blocking execute, so it must run off the Android main thread. IOException from
        // the call propagates to the caller.
        val sync: Call<OBSResponse>? = cService.getOBSResponseSync(objectKey)
        val response: OBSResponse? = sync?.execute()?.body()
        // A null Call, a null body or a null url all give an empty string.
        return response?.url ?: ""
    }


    /**
     * Get video address according to id
     * @param videoId Video id
     * @return
     */
    fun getVideoUrl(videoId: String?): Call<VideoIDBean> {
        // Returns the call without executing it, so the caller decides whether to run it with
        // enqueue or execute.
        return cService.getVideoUrl(videoId)
    }

    /**
     * Get video address based on id
     * @param videoId Video id
     * @return
     */
    fun getVideoUrlById(videoId: String?): Observable<VideoIDBean?> {
        if (CAppProxy.isRalmeRen()) {
            return cService.getVideoUrlByVideoId(videoId)
                .compose(RxTools.ioToMain())
        }

        // Only the first preview entry is used. A null or empty result list maps to a bare
        // VideoIDBean with no fields set.
        return cService.getVideoPreViewUrlAddress(videoId)
            .map { result: VideoPreUrlResponse ->
                val videoChainInfoList: List<V2VideoPreViewUrlEntity>? = result.result
                if (videoChainInfoList == null || videoChainInfoList.isEmpty()) {
                    return@map VideoIDBean()
                } else {
                    val info: V2VideoPreViewUrlEntity = videoChainInfoList[0]
                    val videoIDBean = VideoIDBean()
                    videoIDBean.title = info.videoName
                    // 0L is passed as the fallback when videoProductTimes cannot be parsed.
                    videoIDBean.productTime = NumberHelper.parseLong(info.videoProductTimes, 0L)
                    val videoQualities: MutableList<VideoQuality> = ArrayList<VideoQuality>()
                    // Qualities are added in a fixed order: high, standard, smooth, faster.
                    videoQualities.add(VideoQuality.buildHigh(info.highUrl))
                    videoQualities.add(VideoQuality.buildStandard(info.mediumUrl))
                    videoQualities.add(VideoQuality.buildSmooth(info.extremeUrl))
                    videoQualities.add(VideoQuality.buildFaster(info.lowUrl))
                    videoIDBean.setVideoQualities(videoQualities)
                    videoIDBean.audioUrl = info.audioUrl
                    // The medium URL serves as both the origin URL and the default videoUrl.
                    videoIDBean.setOriginUrl(info.mediumUrl)
                    videoIDBean.videoUrl = info.mediumUrl
                    videoIDBean.picUrl = info.picUrl
                    return@map videoIDBean
                }
            }
            .compose(RxTools.ioToMain())
    }


    /**
     * Get video address according to id
     * @param url
     * @return
     */
    @Throws(IOException::class)
    fun getVideoResponse(url: String): okhttp3.Response {
        // Bypasses Retrofit and uses the shared OkHttpClient with the absolute url as given. This
        // blocks, and the caller owns the returned Response and must close it.
        return CAppProxy.mNetWorkProvider.okHttpClient.newCall(Request.Builder()
            .url(url)
            .get()
            .build()).execute()
    }

    /**
     * Request course catalog
     * @return
     */
    fun getClassificationData(): Observable<ClassificationRecyclerData> {
        // Any language other than Chinese falls back to en.
        val language: String = if (Language.isZHLanguage()) "zh" else "en"
        // The proxy form is absolute, based on the catalog host constant. The RalmeRen form is
        // relative and also adds mobile_available=true.
        var url: String = CEnvConst.URL_CATALOG_STRING + "/api/v1/search/all/facets/?lan=" + language + "&obj=false"
        if (CAppProxy.isRalmeRen()) {
            url = "/catalog/api/v1/search/all/facets/?obj=false&mobile_available=true&lan=" + language
        }
        // A new Gson instance with the ClassificationMap deserializer is built for each response.
        // Calling string() reads and consumes the body.
        return cService.getClassfication(url).map { responseBody: ResponseBody ->
            val gson = GsonBuilder()
                .registerTypeAdapter(
                    ClassificationData.ClassificationMap::class.java,
                    ClassificationData.ClassificationMap.Deserializer()
                )
                .create()
            gson.fromJson(responseBody.string(), ClassificationData::class.java)
        }.map { classificationData: ClassificationData ->
            SortUtils.sortClassificationMap(classificationData.fields)
            ClassificationRecyclerData(classificationData, false)
        }
            .compose(RxTools.ioToMain())
    }

    /**
     * Get the user's video playback progress [servicePath]
     * @param courseId
     * @param blockId
     * @return
     */
    suspend fun getUserVideoInfo(
        courseId: String?,
        blockId: String?,
    ): VideoUserInfo? {
        // Returns null without any request when either id is null or empty.
        if (!courseId.isNullOrEmpty()
            && !blockId.isNullOrEmpty()
        ) {
            // This path has no RalmeRen variant; the proxy form is always used.
            val servicePath =
                "ProxyForText/edx/api/html_submit/v1/courses/" +
                        UrlUtil.encode(courseId) + "/xblock/" +
                        UrlUtil.encode(blockId) + "/handler/get_user_video_info"
            return cService.getUserVideoInfo(servicePath)
        }
        return null
    }


    /**
     * Save video playback progress [servicePath]
     * @param courseId
     * @param blockId
     * @param position
     * @return
     */
    suspend fun saveUserVideoInfo(
        courseId: String?,
        blockId: String?,
        position: Long,
    ): ResponseBody? {
        // Also requires a non-negative position, so a negative one returns null with no request.
        if (!courseId.isNullOrEmpty()
            && !blockId.isNullOrEmpty() && position >= 0
        ) {
            val servicePath =
                "ProxyForText/edx/api/html_submit/v1/courses/" +
                        UrlUtil.encode(courseId) + "/xblock/" +
                        UrlUtil.encode(blockId) + "/handler/save_user_video_time"

            // position is in milliseconds and is sent as seconds. For example, 12345 becomes
            // {"currentTime":12.345}.
            val body = "{\"currentTime\":${position.toDouble()/1000}}".toRequestBody()
            return cService.saveUserVideoInfo(servicePath, body)
        }
        return null
    }


    /**
     * Save study record in coroutines
     * @param courseId  course id
     * @param lastVisitId   unit id
     */
    suspend fun saveLearningRecordCoroutine(
        courseId: String,
        lastVisitId: String
    ): LastAccessedResponse {
        val user: String? = CAppProxy.environment.userName
        // Unlike saveLearningRecord, there is no RalmeRen branch here; the same service arguments
        // are always used.
        return cService.saveLearningRecordCoroutine(
            user,
            courseId,
            user,
            lastVisitId
        )
    }

    /**
     * Report course study duration
     */
    suspend fun reportLearningDuration(courseId: String, courseType: String, duration: Long): ResponseBody {
        // The duration report always goes to the catalog host, whatever the RalmeRen setting.
        val url: String = CEnvConst.URL_CATALOG_STRING + "/api/v1/third_partner/resource_record"
        val jsonObject = JSONObject()
        jsonObject.put("resource_key", courseId)
        jsonObject.put("resource_type", courseType)
        jsonObject.put("duration", duration)
        // The JSON object is converted with the toRequestBody extension imported from the utils
        // package.
        val requestBody = jsonObject.toRequestBody()
        return cService.reportLearningDuration(url, requestBody)
    }
}
