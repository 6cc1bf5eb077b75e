/*
 * Lazily created singleton that wraps a Retrofit SearchService built on the provider's
 * offline-cache client. Each call forwards to the service and applies RxTools.ioToMain to the
 * returned Observable. Only the faceted search result is parsed here: the service returns the raw
 * body, which Gson decodes with a custom ClassificationMap deserializer and then sorts. Callers
 * must go through getInstance; reset drops the shared instance so the next call builds a fresh
 * service.
 */
package org.soltenex.mobile.model.api.search;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.common.business.home.classfication.model.ClassificationData;
import com.huawei.common.business.home.classfication.utils.SortUtils;
import com.huawei.common.utils.other.Language;
import com.huawei.common.utils.rxjava.RxTools;
import com.ralmeren.model.data.course.SearchResultData;
import com.ralmeren.model.http.provider.RetrofitProvider;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import org.soltenex.mobile.model.data.search.SearchHistoryResult;
import org.soltenex.mobile.model.data.search.SearchHotResult;
import org.soltenex.mobile.model.data.search.TypeHeadResults;

public class SearchApi {
    /**
     * volatile is needed for the double-checked locking below, so other threads never see a partly
     * constructed instance.
     */
    private static volatile SearchApi sInstance;

    private SearchService searchService;

    private SearchApi() {
        // The service is created once per SearchApi instance.
        searchService = RetrofitProvider.getInstance().getWithOfflineCache().create(SearchService.class);
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static SearchApi getInstance() {
        if (sInstance == null) {
            synchronized (SearchApi.class) {
                if (sInstance == null) {
                    sInstance = new SearchApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * Callers that already hold the old instance keep using its service; only later getInstance
     * calls get a new one.
     */
    public void reset() {
        sInstance = null;
    }

    public Observable<SearchResultData> getSearchResult(Map<String, String> params) {
        return searchService.getSearchResult(params)
                .map(responseBody -> {
					// string() consumes the whole body, so it can be read only once.
					String response = responseBody.string();
					// A Gson is built for each response with the ClassificationMap deserializer
					// registered, because the service hands back an unparsed ResponseBody.
					Gson gson = new GsonBuilder()
							.registerTypeAdapter(ClassificationData.ClassificationMap.class,
									new ClassificationData.ClassificationMap.Deserializer())
							.create();
					SearchResultData searchResultData = gson.fromJson(response, SearchResultData.class);
					// The fields are sorted in place before the data is emitted, so subscribers
					// always receive them sorted.
					SortUtils.sortClassificationMap(searchResultData.getFields());
					return searchResultData;
				})
                .compose(RxTools.ioToMain());
    }

    public Observable<TypeHeadResults> getTypeHeadResults(String key) {
        // The language code goes to the server as the "lan" query parameter, next to the typed
        // text in "q".
        return searchService.getTypeHeadResults(key, getLanguage())
                .compose(RxTools.ioToMain());
    }

    private String getLanguage(){
        return Language.isZHLanguage() ? "zh" : "en";
    }

    public Observable<SearchHistoryResult> getSearchHistory() {
        return searchService.getSearchHistory().compose(RxTools.ioToMain());
    }

    public Observable<ResponseBody> saveSearchKey(String key) {
        return searchService.saveSearchKey(key).compose(RxTools.ioToMain());
    }

    public Observable<ResponseBody> deleteSearchHistory() {
        return searchService.deleteSearchHistory().compose(RxTools.ioToMain());
    }

    public Observable<SearchHotResult> getSearchHot() {
        return searchService.getSearchHot().compose(RxTools.ioToMain());
    }

    private String getStaleCache(boolean aggressiveOfflining) {
        // true allows a cached response up to 86400 seconds (one day) stale; false forces
        // revalidation with the server.
        return aggressiveOfflining ? "max-stale=86400" : "no-cache";
    }
}
