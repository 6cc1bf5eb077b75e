package com.ralmeren.model.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * When the server answers with an error (5xx) a request that accepts a stale answer
 * ("Cache-Control: max-stale=..."), the cached answer is returned instead, if the cache has one.
 */
public class StaleIfErrorHandlingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (response.code() >= 500 && StaleIfErrorInterceptor.acceptsStale(request)) {
            Response cached = StaleIfErrorInterceptor.proceedFromCache(chain, request);
            if (cached != null) {
                response.close();
                return cached;
            }
        }
        return response;
    }
}
