/*
 * Declares the Retrofit endpoints for discussion threads, comments and topics that CDiscussionApi
 * calls. Most methods take the whole URL through @Url, so the caller chooses between proxy,
 * catalog and root-relative paths. The modifyX methods use fixed paths instead. Every method
 * returns an RxJava Observable, and the three thread-list calls send Cache-Control: no-cache.
 */
package com.huawei.common.base.service

import com.huawei.common.base.model.course.Page
import com.huawei.common.business.discussion.model.CourseTopics
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.model.SubportalDiscussionTopic
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface CDiscussionService {

    /**
     * Retrofit sends one topic_id parameter for each item in topicIds, and leaves out parameters
     * whose value is null.
     */
    @Headers("Cache-Control: no-cache")
    @GET
    @JvmSuppressWildcards
    fun getThreadList(
        @Url url: String?,
        @Query("course_id") courseId: String?,
        @Query("topic_id") topicIds: List<String>?,
        @Query("view") view: String?,
        @Query("order_by") orderBy: String?,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): Observable<Page<DiscussionThread>>

    @Headers("Cache-Control: no-cache")
    @GET
    @JvmSuppressWildcards
    fun searchThreadList(
        @Url url: String?,
        @Query("course_id") courseId: String?,
        @Query("text_search") text: String?,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): Observable<Page<DiscussionThread>>


    /**
     * CDiscussionApi fills course_id with the subportal-v1: context string, and topic_id here
     * takes a single id rather than a list.
     */
    @Headers("Cache-Control: no-cache")
    @GET
    @JvmSuppressWildcards
    fun getSubportalThreadList(
        @Url url: String?,
        @Query("course_id") courseId: String?,
        @Query("context") context: String?,
        @Query("topic_id") topicIds: String?,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): Observable<Page<DiscussionThread>>

    /**
     * The JSON body is built by CDiscussionApi, and the target URL decides between catalog and
     * proxy.
     */
    @POST
    @JvmSuppressWildcards
    fun modifyThread(@Url url: String?, @Body body: RequestBody): Observable<DiscussionThread>

    @GET
    @JvmSuppressWildcards
    fun getCourseTopics(@Url path: String?): Observable<CourseTopics>

    @GET
    @JvmSuppressWildcards
    fun getSubportalDiscussionTopic(@Url path: String?): Observable<SubportalDiscussionTopic>

    @POST
    @JvmSuppressWildcards
    fun modifyComment(
        @Url url: String?,
        @Body body: RequestBody
    ): Observable<DiscussionComment>

    /**
     * A path that starts with a slash replaces any path in the base URL and keeps only its scheme
     * and host.
     */
    @POST("/api/subportal_discussion/comments/")
    @JvmSuppressWildcards
    fun modifyXSubportalComment(@Body body: RequestBody): Observable<DiscussionComment>

    /**
     * The comment id travels in the path, so the body built for this call holds no comment_id.
     */
    @PATCH("/api/discussion/v1/comments/{comment_id}/")
    @JvmSuppressWildcards
    fun modifyXComment(
        @Path("comment_id") commentId: String?,
        @Body body: RequestBody
    ): Observable<DiscussionComment>

    /**
     * Subportal threads have no id in the path, so the body must carry thread_id.
     */
    @POST("/api/subportal_discussion/threads/")
    @JvmSuppressWildcards
    fun modifyXSubportalThread(@Body body: RequestBody): Observable<DiscussionThread>

    @PATCH("/api/discussion/v1/threads/{thread_id}/")
    @JvmSuppressWildcards
    fun modifyXThread(
        @Path("thread_id") threadId: String?,
        @Body body: RequestBody
    ): Observable<DiscussionThread>
}
