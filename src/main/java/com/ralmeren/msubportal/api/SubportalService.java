/*
 * Declares the Retrofit endpoints for subportal pages and catalog searches, each returning an
 * RxJava Observable. The two page endpoints return a raw ResponseBody, so SubportalApi can parse
 * them with its own Gson adapters. The catalog endpoints are decoded into Page wrappers and take
 * the Cache-Control header value as an argument, so each call picks stale-cache or no-cache
 * behaviour.
 */
package com.ralmeren.msubportal.api;

import com.huawei.common.base.model.course.Page;
import com.ralmeren.model.data.course.SearchResultData;
import com.ralmeren.msubportal.model.CourseInfoBean;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The course list path fixes mobile_available=true and excludes Program, LIVE and PLAYBACK
 * results, so callers choose only the domain, language, ordering and page size.
 */
public interface SubportalService {

    /**
     * page_id is a String slug here but an int on the page-sync endpoint below.
     */
    @GET("/subportal/api/v2/pages/{page_id}/")
    Observable<ResponseBody> getSubportalHomePage(@Path("page_id") String pageId, @Query("lan") String lan);

    @GET("/subportal/api/v2/page-sync/{page_id}/")
    Observable<ResponseBody> getSubportalCourseTab(@Path("page_id") int pageId);

    // 按课程id列表（逗号分隔）查询课程信息
    @GET("/catalog/api/v1/search_by_ids/")
    Observable<Page<CourseInfoBean>> getCourseInfoBeanByIds(@Query("course_ids") String courseArgu,
                                                            @Header("Cache-Control") String cacheMaxStale);

    /**
     * 拉取课程列表
     */
    @GET("/catalog/api/v1/search/all/?mobile_available=true&exclude=Program,LIVE,PLAYBACK")
    Observable<Page<SearchResultData.SearchResult>> getCourseList(@Header("Cache-Control") String cacheMaxStale,
                                                                  @Query("domain") String domain,
                                                                  @Query("lan") String lan,
                                                                  @Query("ordering") String ordering,
                                                                  @Query("page_size") int pageSize);

}
