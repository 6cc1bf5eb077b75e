/*
 * Retrofit declaration of the search endpoints: faceted search as a raw body, typeahead
 * suggestions, reading, saving and clearing course search records, and top searches. Each path
 * starts with "/", so Retrofit resolves it against the host root of the base URL.
 */
package org.soltenex.mobile.model.api.search;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import org.soltenex.mobile.model.data.search.SearchHistoryResult;
import org.soltenex.mobile.model.data.search.SearchHotResult;
import org.soltenex.mobile.model.data.search.TypeHeadResults;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * getSearchResult and saveSearchKey send Cache-Control: no-cache, so the response must be
 * revalidated rather than served from cache. Typeahead fixes mobile_available and exclude, and
 * saving posts the text as form field "record".
 */
public interface SearchService {
    /**
     * 获取搜索结果
     *
     * @param params 接口请求参数
     */
    @Headers({"Cache-Control: no-cache"})
    @GET("/catalog/api/v1/search/all/facets/")
    Observable<ResponseBody> getSearchResult(@QueryMap Map<String, String> params);

    /**
     * 获取联想关键词
     *
     * @param key 字符串
     */
    @GET("/catalog/api/v1/search/typeahead/?mobile_available=true&exclude=LIVE,PLAYBACK")
    Observable<TypeHeadResults> getTypeHeadResults(@Query("q") String key, @Query("lan") String lang);

    /**
     * 获取最新的搜索记录
     */
    @GET("/api/search_record/?record_type=course")
    Observable<SearchHistoryResult> getSearchHistory();

    /**
     * 保存搜索记录
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("/api/search_record/?record_type=course")
    Observable<ResponseBody> saveSearchKey(@Field("record") String key);

    /**
     * 清除搜索记录
     */
    @DELETE("/api/search_record/?record_type=course")
    Observable<ResponseBody> deleteSearchHistory();

    /**
     * 热搜接口
     */
    @GET("/catalog/api/v1/search/topsearch")
    Observable<SearchHotResult> getSearchHot();
}
