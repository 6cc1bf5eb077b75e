/*
 * Declares the Retrofit endpoints used by the course screens: structure and completion, notes,
 * handouts and announcements, favorites, grades, evaluations, enrollment and last-accessed sync.
 * Most calls return RxJava Observables that emit the parsed body, while postCompletionSync returns
 * a Call that is executed directly. Retrofit builds the implementation from the annotations, so
 * placeholders, query names and field names must match the server exactly. Request bodies are
 * either RequestBody values built by callers or the nested body classes, whose private fields a
 * converter serializes.
 */
package com.ralmeren.mcourse.api

import com.huawei.common.base.model.course.CourseStructureV1Model
import com.huawei.common.base.model.course.OBSResponse
import com.huawei.common.base.model.other.NoteItem
import com.huawei.common.base.model.other.NotePage
import com.huawei.common.business.dashboard.video.model.LastAccessedResponse
import com.huawei.common.library.videoplayer.model.VideoIDBean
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
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.model.data.course.CourseIntroducelInfo

import io.reactivex.Observable

import java.util.Date

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths begin with a slash, so Retrofit resolves them against the host root of the base URL and
 * drops any path the base URL carries.
 */
interface CourseService {

  /* 获取用户完成的sections */
  @GET("/api/mobile/v0.5/api/courses/v1/completed_blocks/{course_id}/")
  @Headers("Cache-Control: no-cache", "Forbidden-Control:true")
  fun getCompletedBlocks(@Path("course_id") courseId: String): Observable<List<String>>

  // sections列表数据
  @GET("/api/mobile/v0.5/api/courses/v1/chapters/{course_id}")
  fun getCourseChapter(@Path("course_id") courseId: String): Observable<CourseStructureV1Model>

  // announcements
  @GET("/api/mobile/v0.5/course_info/{course_id}/updates")
  fun getCourseAnnouncements(@Path("course_id") courseId: String): Observable<List<AnnouncementsModel>>

  // handouts
  @GET("/api/mobile/v0.5/course_info/{course_id}/handouts")
  fun getCourseHandoutModel(@Path("course_id") courseId: String): Observable<HandoutModel>

  /**
   * Deletes one note by its annotation id and emits only the raw response, so success shows as the
   * Observable emitting rather than as a parsed model; non-2xx replies arrive as errors.
   */
  @DELETE("/edxnotes/api/v1/annotations/{id}/")
  fun deletNote(@Path("id") id: String) : Observable<ResponseBody>

  /**
   * Replaces the note stored under that id with the serialized item and emits the server's updated
   * copy.
   */
  @PUT("/edxnotes/api/v1/annotations/{id}/")
  fun editNote(@Path("id") id: String, @Body requestBody: NoteItem?): Observable<NoteItem>

  /**
   * Looks up the notes attached to one block of a course, with the block id sent as usage_id.
   */
  @GET("/edxnotes/api/v1/search/")
  fun getBlockNote(@Query("course_id") course_id: String, @Query("usage_id") block_id: String): Observable<List<NoteItem>>

  /**
   * Pages through every note of a course, with page and page_size in the query.
   */
  @GET("/courses/{course_id}/edxnotes/notes/")
  fun getCourseNote(@Path("course_id") course_id: String, @Query("page") page: Int, @Query("page_size") pageSize: Int): Observable<NotePage>

  /**
   * Form-encoded POST in which unitId travels as the usage_key field while course and block ids
   * fill the path.
   */
  @FormUrlEncoded
  @POST("/courses/{course_id}/xblock/{block_id}/handler/xmodule_handler/get_completion")
  @Headers("Cache-Control: no-cache")
  fun getCompletion(@Path("course_id") coureId:String, @Path("block_id") blockId:String, @Field("usage_key")  unitId:String): Observable<ResponseBody>

  /**
   * Sends a caller-built completion payload to the authenticated publish handler of the block.
   */
  @Headers("Cache-Control: no-cache")
  @POST("/courses/{course_id}/xblock/{block_id}/handler/publish_completion")
  fun postCompletion(@Path("course_id") coureId:String, @Path("block_id") blockId:String, @Body log: RequestBody): Observable<ResponseBody>

  /**
   * Takes the same payload as postCompletion but targets the handler_noauth route and returns a
   * Call, so a caller can block on execute() instead of subscribing.
   */
  @Headers("Cache-Control: no-cache")
  @POST("/courses/{course_id}/xblock/{block_id}/handler_noauth/publish_completion")
  fun postCompletionSync(@Path("course_id") coureId:String, @Path("block_id") blockId:String, @Body log: RequestBody): Call<ResponseBody>

  /**
   * Fetches the EvaluationStatus of a course, which here is passed as a query parameter rather
   * than in the path.
   */
  @GET("/evaluation/show")
  @Headers("Cache-Control: no-cache")
  fun getEvaluationStatus(@Query("course_id") course_id: String): Observable<EvaluationStatus>

  /**
   * 用户评价课程
   */
  @PATCH("/api/evaluation/append_evaluation/{course_id}")
  @Headers("Cache-Control: no-cache")
  fun appendEvaluation(@Path("course_id") courseId: String, @Body body: RequestBody): Observable<ResponseBody>

  /**
   * 获取收藏状态
   */
  @GET("/api/favorites/{username}/favoriteDetail")
  fun getFavoriteStatus(@Path("username") userName: String, @Query("id") courseId: String): Observable<CollectItem>

  /**
   * 添加收藏
   */
  @POST("/api/favorites/{username}/favoriteDetail")
  @Headers("Cache-Control: no-cache")
  fun addFavorite(@Path("username") userName: String, @Body collectBean: RequestBody): Observable<CollectItem>


  /**
   * 取消收藏
   */
  @PATCH("/api/favorites/{username}/favoriteDetail")
  @Headers("Merge-Control: no-merge")
  fun cancelCollect(@Path("username") userName: String, @Body collectBean: RequestBody): Observable<ResponseBody>


  /**
   * 获取成绩
   */
  @GET("/api/progress/")
  fun getGrade(@Query("course_id") courseId: String, @Query("username") userName: String): Observable<Grade>


  /**
   *  批量视频准换状态
   */
  @Headers("Cache-Control: no-cache")
  @POST("/vod/batch_info/")
  fun postBatchVideo(@Body body: RequestBody): Observable<List<VideoIDBean>>

  /**
   * Loads one evaluation by its id.
   */
  @GET("/api/evaluation/get_specific_evaluation/{evaluation_id}")
  @Headers("Cache-Control: no-cache")
  fun getSpecificEvaluation(@Path("evaluation_id") evaluationId: String): Observable<EvaluationItem>


  /**
   * 获取课程详情信息
   */
  @GET("/api/courses/v1/courses/{course_id}")
  fun getCourseInfo(@Path("course_id") courseId: String, @Query("username") username: String): Observable<ClassDetail>

  /*
  获取CourseIntrocelInfo
   */
  @GET("/api/courses/v1/course_classes/")
  fun getCourseIntroceInfo(@Query("course_key") courseId: String): Observable<CourseIntroducelInfo>
  /*
   post注册课程

   */
    @POST("/api/enrollment/v1/enrollment")
    fun postCourseEnrollment(@Body enrollBody: EnrollBody): Observable<ResponseBody>

    /**
     * The fixed query asks for the whole block tree with graded, format, multi-device and due
     * fields, video and discussion data, video counts and a navigation depth of three, and
     * username and course_id are appended after it. The Cache-Control header is set per call, so
     * the caller decides whether a cached structure is acceptable.
     */
    @GET("/api/courses/v1/blocks/?depth=all&requested_fields=graded,format,student_view_multi_device,due&student_view_data=video,discussion&block_counts=video&nav_depth=3")
    fun getCourseStructures(@Header("Cache-Control")  cacheControlHeaderParam: String,
                            @Query("username") username: String,
                            @Query("course_id") courseId: String
    ): Observable<CourseStructureV1Model>

    /**
     * Fetches the trial route of a course in the same model as the full structure.
     */
    @GET("/api/courses/v1/trial/{course_id}")
    fun getTrialCourse(@Path("course_id") course_id: String): Observable<CourseStructureV1Model>

  /**
   * Reads the last visited position of a user within a course.
   */
  @GET("/api/mobile/v0.5/users/{username}/course_status_info/{course_id}")
  fun getLastAccessed(@Path("username") username: String,
                      @Path("course_id") courseId: String):Observable<LastAccessedResponse>

  /**
   * Writes the last visited module back to the resource that getLastAccessed reads and emits the
   * stored state.
   */
  @Headers("Merge-Control: no-merge")
  @PATCH("/api/mobile/v0.5/users/{username}/course_status_info/{course_id}")
  fun syncLastAccessed(@Path("username") username: String,
                       @Path("course_id") courseId: String,
                       @Body body: SyncLastAccessedSubsectionBody
  ): Observable<LastAccessedResponse>

  /**
   * The converter serializes the private fields, and modificationDate is captured when the object
   * is built, so build it right before the request.
   */
  class SyncLastAccessedSubsectionBody(private val lastVisitedModuleId: String) {
    // 请求时附带当前时间
    private val modificationDate = Date()
  }

  /**
   * Nests the course id and e-mail opt-in one level down, so with a converter that uses field
   * names the body reads as courseDetails holding courseId and emailOptIn.
   */
  class EnrollBody(courseId: String, emailOptIn: Boolean) {
    private val courseDetails = CourseDetails(courseId, emailOptIn)

    private class CourseDetails(private val courseId: String, private val emailOptIn: Boolean)
  }

  /**
   * Both parameters are nullable, and Retrofit leaves a query parameter out entirely when its
   * value is null.
   */
  @GET("/api/grades/")
  fun rxGetProgress(
    @Query("course_id") courseId: String?,
    @Query("username") username: String?
  ): Observable<Progress>


  /**
   * Creates a note from a caller-built body and emits the stored NoteItem.
   */
  @Headers("Cache-Control: no-cache")
  @POST("/edxnotes/api/v1/annotations/")
  fun postNote(@Body body: RequestBody): Observable<NoteItem>


  @HTTP(hasBody = true, method = "DELETE", path = "/edxnotes/api/v1/del_annotations/")
  @Headers("Cache-Control: no-cache")
  fun batchDeleteNote(@Body body: RequestBody): Observable<ResponseBody>

  /**
   * A null object_key is left out of the query.
   */
  @GET("/api/get_obs_url")
  fun getOBSResponse(@Query("object_key") object_key: String?): Observable<OBSResponse>

  /**
   * Submits a new evaluation serialized from the model, while appendEvaluation instead patches by
   * course id with a raw body.
   */
  @Headers("Cache-Control: no-cache")
  @POST("/evaluation/add")
  fun postEvaluation(@Body courseAssment: UserEvaluation): Observable<ResponseBody>


  /**
   * Loads one page of the evaluations for a course, with both paging values in the query.
   */
  @GET("/api/evaluation/v2/get_about_data/{course_id}")
  @Headers("Cache-Control: no-cache")
  fun getCourseEvaluationList(
    @Path("course_id") courseId: String,
    @Query("evaluation_limit") evaluation_limit: Int, @Query("evaluation_page") evaluation_page: Int
  ): Observable<CourseEvaluation>

  @FormUrlEncoded
  @Headers("Cache-Control: no-cache")
  @POST("/api/evaluation/evaluation_discussion/{course_id}/reply/{staff_response_id}")
  fun postEvaluationResponse(
    @Path("course_id") course_id: String, @Path("staff_response_id") staff_response_id: String,
    @Field("reply_evaluation_content") reply_evaluation_content: String,
    @Field("receive_uuid") receive_uuid: String,
    @Field("reply_position") reply_position: String
  ): Observable<EvaluationResponseResult>

}
