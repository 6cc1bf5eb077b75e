/*
 * Declares the three favorite calls on one per-user path: POST adds, PATCH cancels and GET reads
 * the status for an id and type.
 */
package com.ralmeren.model.api.common;

import com.ralmeren.model.data.course.CollectItem;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CommonService {
    @Headers("Cache-Control: no-cache")
    @POST("/api/favorites/{username}/favoriteDetail")
    Observable<CollectItem> addFavorite(@Path("username") String username, @Body RequestBody body);

    /**
     * The cancel reply comes back as a raw body, unlike the other two calls, which are parsed into
     * CollectItem.
     */
    @Headers("Merge-Control: no-merge")
    @PATCH("/api/favorites/{username}/favoriteDetail")
    Observable<ResponseBody> cancelCollect(@Path("username") String username, @Body RequestBody body);

    @GET("/api/favorites/{username}/favoriteDetail")
    Observable<CollectItem> getFavoriteStatus(@Path("username") String username, @Query("id") String courseId, @Query("type") String type);


}
