/*
 * Static helpers that build plain OkHttp requests and run them on clients taken from
 * OkHttpClientProvider. doGet executes synchronously and may use the non-OAuth client; the async
 * GET, POST, PATCH and DELETE helpers enqueue on the provider's default client and report through
 * the given callback.
 */
package com.ralmeren.model.api.common;

import com.alibaba.fastjson.JSONObject;
import com.ralmeren.model.http.provider.OkHttpClientProvider;

import java.io.IOException;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHttpHelper {

    /**
     * JSON bodies for POST and PATCH are sent as UTF-8 with this media type.
     */
    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    //同步执行,会阻塞当前线程,必须另开线程
    public static Response doGet(String url, boolean OAuthBased, Map<String, String> headerMap) throws IOException {
        // headerMap becomes the full header set of the request, so it must not be null.
        Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(headerMap))
                .build();
        OkHttpClient okHttpClient = OAuthBased ? getOkHttpClient()
                : OkHttpClientProvider.getInstance().getNonOAuthBased();
        // The caller owns the returned Response and must close it to release the connection.
        return okHttpClient.newCall(request).execute();
    }


    //使用Call回调
    public static void doGetAsync(String url, boolean OAuthBased, Callback callback) {
        OkHttpClient OkHttpClient = getOkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient.newCall(request).enqueue(callback);
    }


    public static void doPostAsync(String url, boolean OAuthBased, String json, Callback callback) throws IOException {
        OkHttpClient okHttpClient = getOkHttpClient();

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(callback);
    }

    public static void doPatchAsync(String url, JSONObject headerMap, String json, Callback callback) {
        OkHttpClient okHttpClient = getOkHttpClient();

        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder request = new Request.Builder()
                .url(url)
                .patch(body);
        // Only the presence of a Merge-Control key matters; its value is ignored and no_merge is
        // always sent.
        if (headerMap != null) {
            if (headerMap.containsKey("Merge-Control"))
                request.addHeader("Merge-Control", "no_merge");
        }
        okHttpClient.newCall(request.build()).enqueue(callback);
    }

    private static OkHttpClient getOkHttpClient() {
        return OkHttpClientProvider.getInstance().get();
    }

    public static void doDeleteAsync(String url, boolean isOAuthBased, Callback callback) {
        OkHttpClient okHttpClient = getOkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .delete()
                .build();
        // Sends DELETE with no body; the result reaches only the callback.
        okHttpClient.newCall(request).enqueue(callback);
    }
}
