/*
 * Declares Retrofit endpoints for course progress: unit completion, learning duration, per-user
 * video info, last-visited unit records, OBS URLs for an object key, and video lookups. Three
 * calling styles coexist. Observable methods fit RxJava chains, Call methods are executed or
 * enqueued by the caller, and suspend functions run inside coroutines. Methods that take @Url get
 * their full path from the caller, and the rest build it from a fixed path with path and query
 * values.
 */
package com.huawei.common.base.service

import com.huawei.common.base.model.course.OBSResponse
import com.huawei.common.base.model.course.VideoPreUrlResponse
import com.huawei.common.business.dashboard.video.model.LastAccessedResponse
import com.huawei.common.library.videoplayer.model.VideoIDBean
import com.huawei.common.library.videoplayer.model.VideoUserInfo
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface CService {

    /**
     * The usage_key field makes this a form-encoded POST rather than a JSON body.
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST
    @JvmSuppressWildcards
    fun getCompletion(
        @Url path: String?,
        @Field("usage_key") unitId: String?
    ): Observable<ResponseBody>


    @Headers("Cache-Control: no-cache")
    @POST
    @JvmSuppressWildcards
    fun postCompletion(
        @Url path: String?,
        @Body requestBody: RequestBody?
    ): Observable<ResponseBody>

    /**
     * Same request as postCompletion, but it returns a Call that does nothing until the caller
     * executes or enqueues it.
     */
    @Headers("Cache-Control: no-cache")
    @POST
    @JvmSuppressWildcards
    fun postCompletionOffline(
        @Url path: String?,
        @Body requestBody: RequestBody?
    ): Call<ResponseBody>

    /**
     * Suspend functions return the body directly and throw on a non-success HTTP status instead of
     * emitting an error.
     */
    @POST
    suspend fun reportLearningDuration(
        @Url path: String?,
        @Body requestBody: RequestBody?
    ): ResponseBody

    @GET
    suspend fun getUserVideoInfo(@Url path: String?): VideoUserInfo

    @POST
    suspend fun saveUserVideoInfo(
        @Url path: String?,
        @Body requestBody: RequestBody?
    ): ResponseBody

    @GET
    @JvmSuppressWildcards
    fun getLastStudyUnit(@Url path: String?): Observable<LastAccessedResponse>

    /**
     * Both ids are path segments that Retrofit URL-encodes, so special characters in a course id
     * stay inside its segment.
     */
    @Headers("Merge-Control: no-merge")
    @PATCH("/api/mobile/v0.5/users/{username}/course_status_info/{course_id}")
    @JvmSuppressWildcards
    fun saveXLearningRecord(
        @Path("username") username: String?,
        @Path("course_id") courseId: String?,
        @Body body: RequestBody?
    ): Observable<LastAccessedResponse>

    /**
     * Records the last visited module with a GET, passing it and w3Account as query values. The
     * path has no leading slash, so it resolves against the base URL's path.
     */
    @GET("ProxyForText/edx/v1/users/{userName}/course_process_save/{courseId}")
    @JvmSuppressWildcards
    fun saveLearningRecord(
        @Path("userName") userName: String?,
        @Path("courseId") courseId: String?,
        @Query("w3Account") w3Account: String?,
        @Query("last_visited_module_id") lastVisitId: String?
    ): Observable<LastAccessedResponse>

    /**
     * Coroutine version of saveLearningRecord, with the same URL and parameters.
     */
    @GET("ProxyForText/edx/v1/users/{userName}/course_process_save/{courseId}")
    @JvmSuppressWildcards
    suspend fun saveLearningRecordCoroutine(
        @Path("userName") userName: String?,
        @Path("courseId") courseId: String?,
        @Query("w3Account") w3Account: String?,
        @Query("last_visited_module_id") lastVisitId: String?
    ): LastAccessedResponse

    /**
     * Returns a Call so the caller can run it synchronously, as the name suggests, or enqueue it.
     */
    @GET("/api/get_obs_url")
    fun getOBSResponseSync(@Query("object_key") object_key: String?): Call<OBSResponse>

    /**
     * Only videoId varies, and the rest of the path is fixed.
     */
    @GET("ProxyForText/ilearning_download/proxy/params/video_findList/15/1/ilportal")
    fun getVideoPreViewUrlAddress(@Query("videoId") videoId: String?): Observable<VideoPreUrlResponse>

    @GET
    @JvmSuppressWildcards
    fun getClassfication(@Url path: String): Observable<ResponseBody>

    /**
     * Returns a Call for the caller to run, while getVideoUrlByVideoId hits the same path as an
     * Observable.
     */
    @GET("/vod/videos/{video_id}")
    @JvmSuppressWildcards
    fun getVideoUrl(@Path("video_id") videoId: String?): Call<VideoIDBean>

    /**
     * The item type is declared nullable, unlike the other Observable methods here.
     */
    @GET("/vod/videos/{video_id}")
    @JvmSuppressWildcards
    fun getVideoUrlByVideoId(@Path("video_id") videoId: String?): Observable<VideoIDBean?>


}
