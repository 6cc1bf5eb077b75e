/*
 * Declares the HTTP endpoints that HomeApi calls, one Retrofit method per request. Each path
 * begins with a slash, so Retrofit resolves it against the host of the base URL and drops any path
 * the base URL has. Methods that take a Cache-Control header let HomeApi choose between stale
 * cached data and a fresh fetch, while the others use a fixed header or the client's defaults.
 * Replies are converted into model classes, returned as a String, or left as a raw ResponseBody
 * for the caller to parse. Fixed query parameters sit inside some path strings, and Retrofit adds
 * the @Query arguments after them.
 */
package org.soltenex.mobile.model.api.home

import com.huawei.common.base.model.course.Page
import com.ralmeren.model.data.course.SearchResultData
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.soltenex.mobile.model.data.course.CollectList
import org.soltenex.mobile.model.data.course.paging.LearningPage
import org.soltenex.mobile.model.data.exam.Exams
import org.soltenex.mobile.model.data.others.LivePage
import org.soltenex.mobile.model.data.others.LivePlayback
import org.soltenex.mobile.model.data.others.LiveResponse
import org.soltenex.mobile.model.data.others.PlaybackDetail
import org.soltenex.mobile.model.data.program.ProgramResponse
import org.soltenex.mobile.model.data.subportal.HomeSubportal
import org.soltenex.mobile.model.data.user.LearnDuration
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface HomeService {

    /**
     * Typed as String so HomeApi can parse the banner array itself with Gson.
     */
    @GET("/api/get_banners")
    fun getHomeBanner(@Header("Cache-Control") cacheControl: String): Observable<String>

    /**
     * The nullable isPass and q arguments are omitted from the URL when null.
     */
    @GET("/api/indep_exam/getUserExamination")
    fun getMyExams(
            @Query("org") org: String,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("isPass") isPass: Int?,
            @Query("q") search_string: String?,
    ): Observable<Exams>

    /**
     * Only search_string is nullable; page and page_size are always sent.
     */
    @GET("/dashboard/programs/list/")
    fun getProgramAllist(
            @Query("search_string") search_string: String?,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
    ): Observable<ProgramResponse>

    /**
     * Shares its path with getMyEnrolledSpocCourses; the two differ only in which filter
     * parameters they send.
     */
    @GET("/api/mobile/v0.5/users/{username}/course_enrollments")
    fun getMyEnrolledCourses(
            @Header("Cache-Control") cacheControl: String,
            @Path("username") username: String,
            @Query("org") org: String,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("status") status: Int?,
            @Query("search_string") search_string: String?,
    ): Observable<LearningPage>

    //SPOC 列表
    @GET("/api/mobile/v0.5/users/{username}/course_enrollments")
    fun getMyEnrolledSpocCourses(
            @Header("Cache-Control") cacheControl: String,
            @Path("username") username: String,
            @Query("org") org: String,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("courserun_status") courserun_status: String?,
            @Query("search_string") search_string: String?,
            @Query("level_type") level_type: String?,
    ): Observable<LearningPage>

    /**
     * Form-encoded POST with caching turned off by a fixed header; the two arguments become the
     * course_id and enrollment_action form fields.
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/change_enrollment")
    /**
     * 更改课程的注册状态
     * @param unenroll unenroll
     */
    fun changeEnrollment(
            @Field("course_id") course_id: String,
            @Field("enrollment_action") unenroll: String
    ): Observable<ResponseBody>

    /**
     * 获取最近直播
     */
    @GET("/catalog/api/v1/search/lives/?ordering=status,start&exclude=END_EXPIRE")
    fun getLatestLive(
        @Query("page_size") pageSize: Int
    ): Observable<LivePage>


    /**
     * 获取课程直播权限
     * @param live_id 课程的UUID
     */
    @GET("/api/auth_live/v1/{live_id}")

    fun getLivePermission(
        @Path("live_id") live_id: String?
    ): Observable<ResponseBody>

    /**
     * 获取课程直播地址等信息
     * @param live_id 课程的UUID
     */
    @GET("/view_live/{live_id}/about")
    fun getLiveDetail(
        @Path("live_id") live_id: String?
    ): Observable<LiveResponse>


    /**
     * 获取精彩回顾
     */
    @GET("/catalog/api/v1/search/playbacks/")
    fun getPlaybackLive(
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
    ): Observable<LivePlayback>

    /**
     * 获取精彩回顾课程的地址信息
     */
    @GET("/view_playback/{UUID}")
    fun getPlaybackDetail(
            @Path("UUID") UUID: String,
            @Query("t") t: Long
    ): Observable<PlaybackDetail>


    /**
     * Takes a prebuilt RequestBody, so the caller picks the content type and serializes the id
     * list itself.
     */
    @POST("/catalog/api/v3/manager/playback_access/")
    fun getPlaybakPermission(
            @Body live_ids: RequestBody
    ): Observable<ResponseBody>

    /**
     * Same raw pattern: the caller builds the body and receives the unparsed reply.
     */
    @POST("/video_event/")
    fun postVideoEvent(
            @Body jsonString: RequestBody,
    ): Observable<ResponseBody>


    /**
     * type selects the favorites tab, and page is the only paging control, with no page size sent.
     */
    @GET("/api/favorites/{username}/favoritesList")
    fun getCollectList(
            @Path("username") username: String,
            @Query("page") page: Int,
            @Query("type") type: String,
    ): Observable<CollectList>

    /**
     * exclude and ordering are fixed in the path, so callers choose only the page, the size, the
     * language and the facet string, plus the cache header.
     */
    @GET("/catalog/api/v1/search/all/facets/?exclude=LIVE,PLAYBACK&ordering=-enrolled_students,-start&")
    fun getProgramList(
            @Header("Cache-Control") cacheControl: String,
            @Query("page") page: Int,
            @Query("page_size") pageSize: Int,
            @Query("lan") lan: String,
            @Query("app_selected_facets") app_selected_facets: String,
    ): Observable<SearchResultData>

    /**
     * Requests the home-type subportal pages with all fields and uses the caller's cache header.
     */
    @GET("/subportal/api/v2/pages/?type=home.HomePage&fields=*")
    fun getSubportalList(@Header("Cache-Control") cacheControl: String): Observable<HomeSubportal>


    /**
     * PATCH with a fixed Merge-Control header; the body is built entirely by the caller.
     */
    @PATCH("/api/favorites/{username}/favoriteDetail")
    @Headers("Merge-Control: no-merge")
    fun cancelCollect(
            @Path("username") username: String,
            @Body collectBean: RequestBody,
    ): Observable<ResponseBody>

    /**
     * Raw body, which HomeApi reads for message_number.
     */
    @GET("/api/message_center/v1/message_number/{username}")
    fun getUnreadMessageNumber(@Path("username") username: String): Observable<ResponseBody>

    /**
     * Fixed filters keep only mobile-available items and exclude programs, live and playback
     * entries. HomeApi passes a null domain, so that parameter is left out, and it unwraps the
     * Page into its results.
     */
    @GET("/catalog/api/v1/search/all/?mobile_available=true&exclude=Program,LIVE,PLAYBACK")
    fun getCourseList(
            @Header("Cache-Control") cacheControl: String,
            @Query("domain") domain: String?,
            @Query("lan") lan: String,
            @Query("ordering") ordering: String,
            @Query("page_size") pageSize: Int,
    ): Observable<Page<SearchResultData.SearchResult>>

    /**
     * Asks only for the first voucher page as JSON; HomeApi reads its count field.
     */
    @GET("/api/commerce/v2/walletvouchers/?format=json&page=1")
    fun getCouponCount(): Observable<ResponseBody>

    /**
     * 获取最近一周的学习时长
     */
    @GET("/api/user/v1/user_learning_duration_information?period_type=7days")
    fun getLearnDuration(): Observable<LearnDuration>
}
