package com.ralmeren.model.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * A network interceptor: drops "Cache-Control: no-cache" and "Pragma" from answers, so that the
 * offline cache stores them and can serve them later as stale answers.
 */
public class NoCacheHeaderStrippingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        Response.Builder builder = response.newBuilder();
        boolean changed = false;
        String cacheControl = response.header("Cache-Control");
        if (cacheControl != null && cacheControl.toLowerCase().contains("no-cache")) {
            builder.removeHeader("Cache-Control");
            changed = true;
        }
        if (response.header("Pragma") != null) {
            builder.removeHeader("Pragma");
            changed = true;
        }
        return changed ? builder.build() : response;
    }
}
