/*
 * Wraps a Retrofit course service in a lazily created singleton, so each public method issues one
 * request and applies RxTools.ioToMain to it. Most methods only pass arguments through, turning a
 * null id into an empty string. A few build JSON bodies, send an RxBus event after a favorite
 * changes, or update cached progress. Outline requests turn the server's CourseStructureV1Model
 * into a CourseComponent tree through the recursive normalizeCourseStructure pair and store it in
 * the app-level course cache; getCourseOutline reads that cache before going to the network. The
 * service is rebuilt only by reset, while getUserName reads the stored profile on every call that
 * needs it.
 */
package com.ralmeren.mcourse.api

import com.google.gson.Gson
import com.huawei.common.base.model.course.BlockModel
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.CourseStructureV1Model
import com.huawei.common.base.model.course.DiscussionBlockModel
import com.huawei.common.base.model.course.DiscussionData
import com.huawei.common.base.model.course.ExamBlockModel
import com.huawei.common.base.model.course.ExamData
import com.huawei.common.base.model.course.HtmlBlockModel
import com.huawei.common.base.model.course.HtmlData
import com.huawei.common.base.model.course.IBlock
import com.huawei.common.base.model.course.OBSResponse
import com.huawei.common.base.model.course.OtherBlockModel
import com.huawei.common.base.model.course.PdfBlockModel
import com.huawei.common.base.model.course.PdfData
import com.huawei.common.base.model.course.VideoBlockModel
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.other.NoteItem
import com.huawei.common.base.model.other.NotePage
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.base.service.HttpResultFunc
import com.huawei.common.business.dashboard.video.model.LastAccessedResponse
import com.huawei.common.library.videoplayer.model.VideoIDBean
import com.huawei.common.utils.base.CalculateProgressUtil
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.constants.UserPrefs
import com.ralmeren.mcourse.model.AnnouncementsModel
import com.ralmeren.mcourse.model.CollectItem
import com.ralmeren.mcourse.model.CourseEvaluation
import com.ralmeren.mcourse.model.EvaluationItem
import com.ralmeren.mcourse.model.EvaluationResponseResult
import com.ralmeren.mcourse.model.EvaluationStatus
import com.ralmeren.mcourse.model.Grade
import com.ralmeren.mcourse.model.HandoutModel
import com.ralmeren.mcourse.model.Progress
import com.ralmeren.mcourse.model.UserEvaluation
import com.ralmeren.model.api.common.CustomCrashReport
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.model.data.course.CourseIntroducelInfo
import com.ralmeren.model.http.provider.RetrofitProvider
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import com.ralmeren.utils.rxjava.Transformer
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.HashMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class CourseAPI {

    /**
     * Mutable so that reset can swap in a freshly built service; every request method reads
     * whichever instance is current at call time.
     */
    private var courseService = getCourseServices()

    private fun getCourseServices(): CourseService {
        // Built from the provider's withOfflineCache client, so responses pass through that
        // client's caching.
        return RetrofitProvider.getInstance().withOfflineCache.create(CourseService::class.java)
    }

    fun reset() {
        // Rebuilds the service from RetrofitProvider so later calls pick up its current setup;
        // Observables created earlier keep the old service.
        courseService = getCourseServices()
    }

    companion object {
        const val DURATION_COMPLETION = 10L
        /**
         * The JvmName rename is needed because the property getter would otherwise compile to
         * getInstance() and clash with the JvmStatic function below; SYNCHRONIZED ensures only one
         * CourseAPI is created even under concurrent first access.
         */
        @get:JvmName("instanceValue") val instance: CourseAPI by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CourseAPI() }
        @JvmStatic fun getInstance(): CourseAPI = instance

        /**
         * JSON keys used only by postCompletion to build its request body.
         */
        private const val QUERY_COMPLETION = "completion"
        private const val QUERY_BLOCK_KEY = "block_key"
    }


    /**
     * 获取课程的介绍
     * @param courseId 课程id
     * @return
     */
    fun getCourseIntroduce(courseId: String?): Observable<CourseIntroducelInfo> {
        // A null courseId is sent as an empty string rather than failing locally; the same
        // substitution is used by nearly every method here.
        return courseService.getCourseIntroceInfo(courseId ?: "").compose(RxTools.ioToMain())
    }

    /**
     * 课程的注册
     * @param courseId 课程id
     * @return
     */
    fun postCourseEnrollment(courseId: String?): Observable<ResponseBody> {
        // The request body carries the course id and a true flag.
        return courseService.postCourseEnrollment(CourseService.EnrollBody(courseId ?: "", true))
            .compose(RxTools.ioToMain())
    }

    /**
     * 添加收藏
     * @param courseId 课程id
     * @return
     */
    fun addCollect(courseId: String?): Observable<CollectItem> {
        // The body becomes {"id": courseId, "type": "course"}; a JSONException is reported and the
        // request is still sent with whatever fields were put.
        var jsonObj = JSONObject()
        try {
            jsonObj.put("id", courseId ?: "")
            jsonObj.put("type", "course")

        } catch (e: JSONException) {
            CustomCrashReport.postCatchedException(e)
        }
        // The refresh event is sent only when a response is emitted, so a failed request does not
        // notify collect-status listeners.
        return courseService.addFavorite(getUserName(), RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jsonObj.toString())).compose(RxTools.ioToMain())
                .doOnNext { RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_REFRESH_COLLECT_STATUS)) }
    }

    /**
     * 取消收藏
     * @param courseId 课程id
     * @return
     */
    fun cancleCollect(courseId: String?): Observable<String> {
        var jsonObj = JSONObject()
        try {
            jsonObj.put("id", courseId ?: "")
        } catch (e: JSONException) {
            CustomCrashReport.postCatchedException(e)
        }
        // The body is read into a String by the map, which sits before RxTools.ioToMain in the
        // chain; the refresh event follows only a successful emission.
        return courseService.cancelCollect(getUserName(), RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jsonObj.toString()))
                .map { it.string() }
                .compose(RxTools.ioToMain())
                .doOnNext { RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_REFRESH_COLLECT_STATUS)) }
    }

    /**
     * 是否课程收藏
     * @param courseId 课程id
     * @return
     */
    fun getCollectStates(courseId: String?): Observable<CollectItem> {
        return courseService.getFavoriteStatus(getUserName(), courseId ?: "").compose(RxTools.ioToMain())
    }

    /**
     * 获取课程的评论的列表
     * @param courseId 课程id
     * @return
     */
    fun getCourseEvaluationList(courseId: String?, page: Int): Observable<CourseEvaluation> {
        // Page size is fixed at 10; page is passed through unchanged.
        return courseService.getCourseEvaluationList(courseId ?: "", 10, page).compose(RxTools.ioToMain())
    }

    fun getEvaluationStatus(courseId: String?): Observable<EvaluationStatus> {
        return courseService.getEvaluationStatus(courseId ?: "").compose(RxTools.ioToMain())
    }

    fun postEvaluationResponse(courseId: String?, staffResponseId: String, replyContent: String, receiveUuid: String?): Observable<EvaluationResponseResult> {
        // A null receiveUuid becomes an empty string, and the constant "about" is always sent as
        // the last argument.
        return courseService.postEvaluationResponse(courseId ?: "", staffResponseId, replyContent, receiveUuid ?: "", "about").compose(RxTools.ioToMain())
    }

    /**
     * 用于追加评论
     * @param courseId 课程id
     * @param appendBody 追加的评论内容
     */
    fun appendEvaluation(courseId: String?, appendBody: String): Observable<ResponseBody> {
        var jsonObj = JSONObject()

        try {
            // The body is {"append_content": appendBody}; unlike the favorite methods, a
            // JSONException here is only printed, not reported.
            jsonObj.put("append_content", appendBody)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return courseService.appendEvaluation(courseId
                ?: "", RequestBody.create("application/json".toMediaTypeOrNull(), jsonObj.toString())).compose(RxTools.ioToMain())
    }

    /**
     * 课程评解提交
     * @param courseAssment 课程评解的Model实体
     * @return
     */
    fun postEvaluation(courseAssment: UserEvaluation): Observable<UserEvaluation> {
        // Transformer.trans converts the raw response to UserEvaluation, and HttpResultFunc turns
        // an upstream error into the stream it returns, before the scheduling from ioToMain is
        // applied.
        return courseService.postEvaluation(courseAssment)
                .compose(Transformer.trans(UserEvaluation::class.java))
                .onErrorResumeNext(HttpResultFunc<UserEvaluation>())
                .compose(RxTools.ioToMain())
    }


    /**
     * 课程的章节节点
     * @param courseId 课程id
     * @return
     */
    fun getCourseChapters(courseId: String?): Observable<List<IBlock>> {
        // If the structure has no root block, normalizeCourseStructure returns null and the cast
        // throws, so the subscriber gets onError; otherwise only the root's direct children are
        // emitted.
        return courseService.getCourseChapter(courseId
                ?: "").map { courseStructureV1Model -> normalizeCourseStructure(courseStructureV1Model, courseId) as CourseComponent }
                .map { courseComponent -> courseComponent.getChildren() }
                .compose(RxTools.ioToMain())
    }

    fun getCourseTrial(courseId: String?): Observable<CourseComponent> {
        return courseService.getTrialCourse(courseId ?: "")
                .map(Function<CourseStructureV1Model, CourseComponent> { courseStructureV1Model ->
                    val courseComponent =
                            normalizeCourseStructure(courseStructureV1Model, courseId) as CourseComponent
                    // Caches the trial tree under the course id, so a later getCourseOutline with
                    // caching enabled can return it without a request.
                    if (courseComponent != null) CEdxCourseCache.addCourseDataInAppLevelCache(
                            courseId ?: "",
                            courseComponent
                    )
                    courseComponent
                })
                .compose(RxTools.ioToMain())
    }

    fun getSpecificEvaluation(evaluationIdStr: String?): Observable<EvaluationItem> {
        return courseService.getSpecificEvaluation(evaluationIdStr
                ?: "").compose(RxTools.ioToMain())
    }


    fun rxGetProgress(courseId: String?): Observable<Progress> {
        // Progress is requested for the current user; with no profile the username is an empty
        // string.
        return courseService.rxGetProgress(courseId ?: "", getUserName()).compose(RxTools.ioToMain())
    }

    /**
     * 用于同步阅读位置
     * @param courseId
     * @param lastVisitedModuleId
     * @return
     */
    fun syncLastAccessed(courseId: String?, lastVisitedModuleId: String?): Observable<LastAccessedResponse> {
        // Sends the last visited module id in the body; a null id becomes an empty string.
        return courseService.syncLastAccessed(getUserName(), courseId
                ?: "", CourseService.SyncLastAccessedSubsectionBody(lastVisitedModuleId
                ?: "")).compose(RxTools.ioToMain())
    }

    fun getLastAccessed(courseId: String?): Observable<LastAccessedResponse> {
        return courseService.getLastAccessed(getUserName(), courseId ?: "").compose(RxTools.ioToMain())
    }

    /**
     * 获取课程的大纲接口
     * @param courseId 课程id
     * @return
     */
    private fun getCourseStructures(courseId: String?, isUseCache: Boolean): Observable<CourseComponent> {
        // The cache directive from getStaleCache goes with the request, and each successfully
        // normalized tree replaces the app-level cache entry for this course id.
        return courseService.getCourseStructures(getStaleCache(isUseCache), getUserName(), courseId
                ?: "")
                .map { courseStructureV1Model ->
                    val courseComponent = normalizeCourseStructure(courseStructureV1Model, courseId) as CourseComponent
                    if (courseComponent != null) {
                        CEdxCourseCache.addCourseDataInAppLevelCache(courseId ?: "", courseComponent)
                    }
                    courseComponent
                }.compose(RxTools.ioToMain())
    }

    private fun getCachedCourseStructure(courseId: String?, isUsecache: Boolean): Observable<CourseComponent> {
        // Emits the cached tree when caching is allowed and an entry exists; otherwise completes
        // without emitting. A hit never calls onComplete, which is safe only because
        // getCourseOutline stops at the first element.
        return Observable.create(ObservableOnSubscribe<CourseComponent> { e ->
            if (isUsecache) {
                val courseData = CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
                if (courseData != null) {

                    e.onNext(courseData)
                } else {
                    e.onComplete()
                }
            } else {
                e.onComplete()
            }
        })
                .compose(RxTools.ioToMain())
    }

    /**
     * 获取大纲
     *
     * @param classId 课程Id
     */
    fun getCourseOutline(classId: String?, isUseCache: Boolean): Observable<CourseComponent> {
        // concat subscribes to the network source only after the cache source completes, and
        // firstElement takes the first item. A cache hit therefore emits the cached tree and never
        // calls the network; a miss, or isUseCache false, emits the server tree instead.
        return Observable.concat(getCachedCourseStructure(classId, isUseCache), getCourseStructures(classId, isUseCache))
                .firstElement()
                .toObservable()
    }

    /**
     *
     * 完成视频播放的记录
     */
    fun getCompletedBlocks(courseId: String?): Observable<List<String>> {
        // Returns the ids of blocks the server reports as completed for this course.
        return courseService.getCompletedBlocks(courseId ?: "")
                .compose(RxTools.ioToMain())
    }

    fun getCourseInfo(courseId: String?): Observable<ClassDetail> {
        return courseService.getCourseInfo(courseId ?: "", getUserName())
                .compose(RxTools.ioToMain())
    }

    fun postVideoBatch(videoIds: List<String>): Observable<List<VideoIDBean>> {
        // Serialized as {"asset_list": [...]} with the given ids in order.
        val jsonObj = HashMap<String, Any>()
        jsonObj.put("asset_list", videoIds)
        return courseService.postBatchVideo(RequestBody.create("application/json".toMediaTypeOrNull(), JSONObject(jsonObj as Map<*, *>).toString()))
                .compose(RxTools.ioToMain())
    }


    fun getCourseHandOut(courseId: String): Observable<HandoutModel> {
        return courseService.getCourseHandoutModel(courseId).compose(RxTools.ioToMain())
    }

    fun getCourseAnnouncements(courseId: String): Observable<List<AnnouncementsModel>> {
        return courseService.getCourseAnnouncements(courseId).compose(RxTools.ioToMain())
    }

    fun getGrade(courseId: String?): Observable<Grade> {
        return courseService.getGrade(courseId ?: "", getUserName()).compose(RxTools.ioToMain())
    }


    /**
     * Updates completion of a component.
     *
     * @param courseComponent component whose completion is reported.
     * @return Observable of [ResponseBody].
     */
    fun postCompletion(courseComponent: CourseComponent?): Observable<ResponseBody> {
        // A null component gives an empty courseId and empty blockId, and the request is still
        // sent.
        val courseId: String = courseComponent?.courseId ?: ""
        var blockId = ""
        if (courseComponent?.parent?.id != null) {
            blockId = courseComponent?.parent?.id ?: ""
        }
        var jsonObj = JSONObject()
        // An exam posts against its own id with {"completion": 1}; any other block posts against
        // its parent's id with {"block_key": ownId, "completion": "1"}. For example, a video v1
        // under vertical V1 goes to blockId V1 with block_key v1, and the completion value is a
        // string rather than a number.
        if (courseComponent is ExamBlockModel) {
            blockId = courseComponent.id
            try {
                jsonObj.put(QUERY_COMPLETION, 1)
            } catch (e: JSONException) {
                CustomCrashReport.postCatchedException(e)
            }
        } else {
            try {
                jsonObj.put(QUERY_BLOCK_KEY, courseComponent?.id)
                jsonObj.put(QUERY_COMPLETION, "1")
            } catch (e: JSONException) {
                CustomCrashReport.postCatchedException(e)
            }
        }
        return courseService.postCompletion(courseId, blockId, RequestBody.create("application/json".toMediaTypeOrNull(), jsonObj.toString()))
                .compose(RxTools.ioToMain())
    }

    /**
     * Subscribes immediately and returns the Disposable, so the caller must hold and dispose it.
     * The parent id comes from the app-level cache; if the unit is not cached, blockId is sent as
     * an empty string and no local progress changes.
     */
    fun getCompletion(courseId: String?, unitId: String?): Disposable {

        val component = CEdxCourseCache.getComponentByIdFromAppLevelCache(courseId, unitId)
        val blockId = component?.parent?.id
        return courseService.getCompletion(courseId ?: "", blockId ?: "", unitId ?: "")
                .compose(RxTools.ioToMain())
                .subscribe(Consumer { responseBody: ResponseBody ->
                    if (responseBody.string().contains("true")) {
                        if (component != null) {
                            component.setProgress(1.0f)
                            CalculateProgressUtil.calculateProgress(component.parent)
                        }
                    }
                }, Consumer { throwable: Throwable -> throwable.printStackTrace() })
    }

    /**
     * 根据object_key获取OBS信息
     */
    fun getOBSResponse(object_key: String): Observable<OBSResponse> {
        // Passes the object key straight to the service with no null handling.
        return courseService.getOBSResponse(object_key).compose(RxTools.ioToMain())
    }

    fun postNote(noteItem: NoteItem?): Observable<NoteItem> {
        // Gson serializes the whole NoteItem; a null item becomes the JSON literal null.
        return courseService.postNote(RequestBody.create("application/json".toMediaTypeOrNull(), Gson().toJson(noteItem))).compose(RxTools.ioToMain())
    }


    fun getBlockNote(courseId: String?, blockId: String?): Observable<List<NoteItem>> {
        return courseService.getBlockNote(courseId ?: "", blockId ?: "").compose(RxTools.ioToMain())
    }

    fun getCourseNote(courseId: String?, page: Int): Observable<NotePage> {
        // Note pages are fixed at 50 items.
        return courseService.getCourseNote(courseId ?: "", page, 50).compose(RxTools.ioToMain())
    }

    fun deleteNote(noteId: String?): Observable<ResponseBody> {
        return courseService.deletNote(noteId ?: "").compose(RxTools.ioToMain())
    }

    fun batchDeleteNote(noteIds: List<String?>): Observable<ResponseBody> {
        val jsonObj = HashMap<String, Any>()
        // Serialized as {"annotation_ids": [...]}; null entries in the list are passed through as
        // given.
        jsonObj["annotation_ids"] = noteIds
        return courseService.batchDeleteNote(RequestBody.create("application/json".toMediaTypeOrNull(), JSONObject(jsonObj as Map<*, *>).toString())).compose(RxTools.ioToMain())
    }

    fun editNote(noteId: String?, noteItem: NoteItem?): Observable<NoteItem> {
        // The NoteItem is passed to the service as is, so the service interface decides how it is
        // encoded.
        return courseService.editNote(noteId ?: "", noteItem).compose(RxTools.ioToMain())
    }

    private fun getUserName(): String {
        // Returns an empty string when no profile is stored, so user-scoped requests are still
        // sent, with an empty username.
        return UserPrefs.getInstance().profile?.username ?: ""
    }

    private fun normalizeCourseStructure(courseStructureV1Model: CourseStructureV1Model, courseId: String?): IBlock? {
        // Looks up the block named by the model's root id; if it is absent the method returns null
        // and callers that cast the result fail.
        val root = courseStructureV1Model.getBlockById(courseStructureV1Model.root)
        if (root != null) {
            // The root component has no parent and is the only node given the courseId here; every
            // descendant is attached below it recursively.
            val vertical = CourseComponent(root, null)
            vertical.courseId = courseId ?: ""
            courseStructureV1Model.getDescendants(root).forEach { block ->
                normalizeCourseStructure(courseStructureV1Model, block, vertical)
            }

            return vertical
        }
        return null
    }

    /**
     * Nothing created here is assigned to a variable; each block is linked into the tree only
     * through the parent argument passed to its constructor.
     */
    private fun normalizeCourseStructure(courseStructureV1Model: CourseStructureV1Model, block: BlockModel, parent: CourseComponent) {
        if (block.isContainer) {
            // A vertical inside a timed exam is collapsed: it takes the exam's display name and
            // the TIME_EXAM type and becomes a single OtherBlockModel under a new wrapper, and its
            // own children are not visited.
            if (BlockType.VERTICAL == block.type && parent.isTimeExam) {
                val wrapperBlock = CourseComponent(block, parent)
                block.displayName = parent.displayName
                block.type = BlockType.TIME_EXAM
                OtherBlockModel(block, wrapperBlock)
            } else {
                val vertical = CourseComponent(block, parent)

                // Other containers, including verticals outside timed exams, become
                // CourseComponents and are descended into with themselves as parent.
                courseStructureV1Model.getDescendants(block).forEach { child ->
                    normalizeCourseStructure(courseStructureV1Model, child, vertical)
                }
            }
        } else {
            //兼容处理，当model解析异常，或者数据
            if (BlockType.DISCUSSION == block.type && block.data is DiscussionData) { //讨论
                // A leaf gets a specific model only when both its type and the runtime class of
                // its data match; a type with the wrong data class falls through to
                // OtherBlockModel.
                DiscussionBlockModel(block, parent)
            } else if (BlockType.PDF == block.type && block.data is PdfData) { //PDF
                PdfBlockModel(block, parent)
            } else if (BlockType.FLOWPLAYER == block.type && block.data is VideoData) { //视频
                // FLOWPLAYER and VIDEOJS blocks both become VideoBlockModel when their data is
                // VideoData.
                VideoBlockModel(block, parent)
            } else if (BlockType.VIDEOJS == block.type && block.data is VideoData) { //视频
                VideoBlockModel(block, parent)
            } else if (BlockType.EXAM == block.type && block.data is ExamData) { //考试
                ExamBlockModel(block, parent)
            } else if (BlockType.HTML == block.type && block.data is HtmlData) { //HTML
                // HTML blocks not marked mobileAvailable are left out of the tree, not even added
                // as OtherBlockModel.
                if ((block.data as HtmlData).mobileAvailable) {
                    HtmlBlockModel(block, parent)
                }
            } else {
                OtherBlockModel(block, parent)
            }
        }
    }

    private fun getStaleCache(userStaleCache: Boolean): String {
        // Returns a Cache-Control directive: max-stale=3600 accepts a cached response up to an
        // hour past expiry, while no-cache requires revalidation with the server.
        return if (userStaleCache) "max-stale=3600" else "no-cache"
    }
}
