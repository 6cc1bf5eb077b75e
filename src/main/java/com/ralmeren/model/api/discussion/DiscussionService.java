/*
 * Retrofit declarations of the HTTP endpoints that DiscussionApi calls. The create, delete and
 * list endpoints return RxJava Observables. The two OBS URL lookups return Call objects, which
 * DiscussionApi executes synchronously inside its upload steps. The create and delete calls return
 * a raw ResponseBody and leave conversion to the caller. Most endpoints send a no-cache header,
 * which asks that their responses not be served from a cache.
 */
package com.ralmeren.model.api.discussion;

import com.huawei.common.base.model.course.OBSResponse;
import com.huawei.common.business.discussion.model.CommentBody;
import com.huawei.common.business.discussion.model.SubportalThreadBody;
import com.huawei.common.business.discussion.model.SubportalThreadsAndRelies;
import com.huawei.common.business.discussion.model.ThreadBody;
import com.ralmeren.model.data.user.Account;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DiscussionService {

    /**
     * Looks up an account by the value placed in the username path segment.
     */
    @GET("/api/user/v1/accounts/{username}")
    Observable<Account> getUserNameByW3Account(@Path("username") String userId);


    /**
     * The page size is the literal path segment page_size=20, not a query parameter; the other
     * filters go in the query string. One response carries both threads and replies.
     */
    @GET("/api/subportal_discussion/threads_and_replies/page_size=20")
    @Headers("Cache-Control: no-cache")
    Observable<SubportalThreadsAndRelies> getSubportalThreadAndReplies(@Query("course_id") String courseId,
                                                                       @Query("context") String context,
                                                                       @Query("page") int page,
                                                                       @Query("topic_id") String topic_id,
                                                                       @Query("reply_type") String reply_type);

    /**
     * get upload url
     */
    @GET("/api/get_obs_url?upload=true")
    Call<OBSResponse> getOBSUploadResponse(@Query("file_name") String fileName,
                                           @Query("course_id") String course_id,
                                           @Query("content_type") String contentType);

    /**
     * Without the upload flag, this resolves an existing object key;
     * DiscussionApi.getImageUrlByKey uses it.
     */
    @GET("/api/get_obs_url")
    Call<OBSResponse> getOBSResponse(@Query("object_key") String file_name);

    /**
     * Creates a discussion comment on the thread
     */
    @POST("/api/discussion/v1/comments/")
    @Headers("Cache-Control: no-cache")
    Observable<ResponseBody> createComment(@Body CommentBody commentBody);

    /**
     * Creates a discussion thread in the course
     */
    @POST("/api/discussion/v1/threads/")
    @Headers("Cache-Control: no-cache")
    Observable<ResponseBody> createThread(@Body ThreadBody threadBody);

    /**
     * Creates a discussion comment on the thread
     */
    @POST("/api/subportal_discussion/comments/")
    @Headers("Cache-Control: no-cache")
    Observable<ResponseBody> createSubportalComment(@Body CommentBody commentBody);

    /**
     * Creates a discussion thread in the course
     */
    @POST("/api/subportal_discussion/threads/")
    @Headers("Cache-Control: no-cache")
    Observable<ResponseBody> createSubportalThread(@Body SubportalThreadBody threadBody);

    /**
     * The thread id fills the path segment, and the trailing slash is kept.
     */
    @DELETE("/api/subportal_discussion/threads/{thread_id}/")
    @Headers("Cache-Control: no-cache")
    Observable<ResponseBody> deleteSubportalThread(@Path("thread_id") String thread_id);
}
