package com.ralmeren.model.http.interceptor;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * When the network fails (IOException) for a request that accepts a stale answer
 * ("Cache-Control: max-stale=..."), the cached answer is returned instead. Without one in the
 * cache the failure stands.
 */
public class StaleIfErrorInterceptor implements Interceptor {

    static boolean acceptsStale(Request request) {
        return request.cacheControl().maxStaleSeconds() > 0;
    }

    /**
     * The cached answer of the request, or null when the cache has none (OkHttp answers 504 then).
     */
    static Response proceedFromCache(Chain chain, Request request) throws IOException {
        Response cached = chain.proceed(request.newBuilder()
                .cacheControl(CacheControl.FORCE_CACHE)
                .build());
        if (cached.code() == 504) {
            cached.close();
            return null;
        }
        return cached;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            if (acceptsStale(request)) {
                Response cached = proceedFromCache(chain, request);
                if (cached != null) {
                    return cached;
                }
            }
            throw e;
        }
    }
}
