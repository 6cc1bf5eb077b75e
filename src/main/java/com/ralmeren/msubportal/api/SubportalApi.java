/*
 * Wraps the Retrofit service for subportal pages and catalog course searches in one lazily
 * created, process-wide instance. Each method returns an RxJava Observable that works on an IO
 * thread and delivers on the main thread through RxTools.ioToMain. Page endpoints return raw
 * response bodies. Each page method reads the body to a string and parses it with a Gson built for
 * that call, with the custom deserializers that page shape needs. Course searches come back as
 * typed Page responses reduced to their result lists. Cache behaviour is set per request by a
 * Cache-Control value from getStaleCache.
 */
package com.ralmeren.msubportal.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.common.base.model.course.Page;
import com.huawei.common.utils.other.Language;
import com.huawei.common.utils.rxjava.RxTools;
import com.ralmeren.model.data.course.SearchResultData;
import com.ralmeren.model.http.provider.RetrofitProvider;
import com.ralmeren.msubportal.model.CourseInfoBean;
import com.ralmeren.msubportal.model.SubpagesContentBean;
import com.ralmeren.msubportal.model.SubportalCourseTabPageData;
import com.ralmeren.msubportal.model.SubportalHomeTabPageData;
import com.ralmeren.msubportal.model.SubportalMainPageData;
import com.ralmeren.msubportal.model.ValueBean;
import com.ralmeren.msubportal.model.ValueBeanX;

import io.reactivex.Observable;

import java.util.List;

public class SubportalApi {

    /**
     * Created once in the constructor from the offline-cache Retrofit instance; every request
     * method goes through it.
     */
    private SubportalService subportalService;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static SubportalApi sInstance;

    /**
     * Double-checked locking: the unlocked first check keeps the common path free of locks, and
     * the second check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static SubportalApi getInstance() {
        if (sInstance == null) {
            synchronized (SubportalApi.class) {
                if (sInstance == null) {
                    sInstance = new SubportalApi();
                }
            }
        }
        return sInstance;
    }

    private SubportalApi() {
        subportalService = RetrofitProvider.getInstance().getWithOfflineCache().create(
                SubportalService.class);
    }

    /**
     * Clears only the static reference, so the next getInstance call builds a new instance and a
     * new service from RetrofitProvider; callers still holding the old instance keep using it.
     */
    public void reset(){
        sInstance = null;
    }

    /**
     * Fetches the page named by slug with language code "en" when the app language is English and
     * "cn" otherwise. The SubpagesContentBean deserializer is registered so the tab content object
     * becomes a map of tab pages keyed by its JSON keys.
     */
    public Observable<SubportalMainPageData> getSubportalHomePage(String slug) {
        String lang = Language.isENLanguage() ? "en" :"cn";
        return subportalService
                .getSubportalHomePage(slug, lang)
                .map(responseBody -> {
                    // string() reads the whole body and can be called only once; its IOException
                    // reaches subscribers as onError through map.
                    String content = responseBody.string();
                    Gson gSon = new GsonBuilder().registerTypeAdapter(SubpagesContentBean.class, new SubpagesContentBean.Deserializer()).create();
                    return gSon.fromJson(content, SubportalMainPageData.class);
                })
                .compose(RxTools.ioToMain());
    }

    /**
     * Registers deserializers for both ValueBeanX and ValueBean, so nested values of either type
     * in the page-sync JSON are parsed with their custom rules.
     */
    public Observable<SubportalCourseTabPageData> getSubportalCourseTab(int pageId) {
        return subportalService
                .getSubportalCourseTab(pageId)
                .map(responseBody -> {
                    String content = responseBody.string();
                    Gson gSon = new GsonBuilder().registerTypeAdapter(ValueBeanX.class, new ValueBeanX.Deserializer()).registerTypeAdapter(ValueBean.class, new ValueBean.Deserializer()).create();
                    return gSon.fromJson(content, SubportalCourseTabPageData.class);
                })
                .compose(RxTools.ioToMain());
    }

    /**
     * Calls the same page-sync endpoint as getSubportalCourseTab but parses into
     * SubportalHomeTabPageData with only the ValueBean deserializer, so the same kind of response
     * is mapped to a different shape.
     */
    public Observable<SubportalHomeTabPageData> getSubportalHomeTab(int pageId) {
        return subportalService
                .getSubportalCourseTab(pageId)
                .map(responseBody -> {
                    String content = responseBody.string();
                    Gson gSon = new GsonBuilder().registerTypeAdapter(ValueBean.class, new ValueBean.Deserializer()).create();
                    return gSon.fromJson(content, SubportalHomeTabPageData.class);
                })
                .compose(RxTools.ioToMain());
    }


    public Observable<List<CourseInfoBean>> getSearchResults(List<String> courseIds) {
        // Joins ids with commas and no trailing separator, e.g. ["a","b","c"] gives "a,b,c"; an
        // empty list gives "".
        StringBuilder courseArgu = new StringBuilder();
        for (int i = 0; i < courseIds.size(); i++) {
            courseArgu.append(courseIds.get(i));
            if (i < courseIds.size() - 1) {
                courseArgu.append(",");
            }
        }
        // Always sends max-stale=3600, so a cached response up to an hour stale may be served.
        return subportalService
                .getCourseInfoBeanByIds(courseArgu.toString(), getStaleCache(true))
                .map(Page::getResults)
                .compose(RxTools.ioToMain());

    }

    /**
     * Any type other than "type_hot_list", null included, selects the newest-course list.
     */
    public Observable<List<SearchResultData.SearchResult>> getCourseList(boolean offlineapi, String type, boolean hasDomain, String uuid) {
        if (TextUtils.equals(type, "type_hot_list")) {
            return getHotCourseList(offlineapi, hasDomain, uuid);
        } else {
            return getNewCourseList(offlineapi,hasDomain,uuid);
        }
    }

    /**
     * Orders by enrolled students descending, then by start descending, and asks for 8 results.
     * The language here is "zh" for Chinese and "en" otherwise, unlike the "en"/"cn" code used for
     * the home page.
     */
    private Observable<List<SearchResultData.SearchResult>> getHotCourseList(boolean offlineapi, boolean hasDomain, String uuid) {
        String lang = Language.isZHLanguage() ? "zh" :"en";
        if (hasDomain) {
            return subportalService.getCourseList(getStaleCache(offlineapi), uuid, lang,"-enrolled_students,-start", 8)
                    .map(Page::getResults)
                    .compose(RxTools.ioToMain());
        } else {
            // Retrofit leaves out a query parameter whose value is null, so this request carries
            // no domain filter.
            return subportalService.getCourseList(getStaleCache(offlineapi), null,lang, "-enrolled_students,-start", 8)
                    .map(Page::getResults)
                    .compose(RxTools.ioToMain());
        }
    }

    /**
     * Same request as getHotCourseList, but ordered by start descending first and by enrolled
     * students second.
     */
    private Observable<List<SearchResultData.SearchResult>> getNewCourseList(boolean offlineapi, boolean hasDomain, String uuid) {
        String lang = Language.isZHLanguage() ? "zh" :"en";
        if (hasDomain) {
            return subportalService.getCourseList(getStaleCache(offlineapi), uuid, lang,"-start,-enrolled_students", 8)
                    .map(Page::getResults)
                    .compose(RxTools.ioToMain());
        } else {
            return subportalService.getCourseList(getStaleCache(offlineapi), null,lang, "-start,-enrolled_students", 8)
                    .map(Page::getResults)
                    .compose(RxTools.ioToMain());
        }
    }

    /**
     * Turns the flag into a Cache-Control value: true accepts a cached response up to 3600 seconds
     * stale, and false makes the request go to the server.
     */
    private String getStaleCache(boolean useStaleCache) {
        if (useStaleCache) {
            return "max-stale=3600";
        }
        return "no-cache";
    }

}
