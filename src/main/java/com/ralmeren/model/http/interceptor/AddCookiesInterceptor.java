/*
 * Adds the stored login cookie, a CSRF header taken from that cookie, and a Referer to requests
 * whose URL begins with the configured API or exam host. Other requests pass through unchanged, as
 * do all requests made while no cookie is stored. The prefs and the config are read again on every
 * call, so a new login or host switch applies from the next request.
 */
package com.ralmeren.model.http.interceptor;

import android.text.TextUtils;

import com.ralmeren.constants.Config;
import com.ralmeren.constants.UniportalLoginPrefs;
import com.ralmeren.utils.other.CookieUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests to the API host or the exam host carry the login cookie, its CSRF token
 * (X-CSRFToken, from the "csrftoken" item) and the API host as Referer. Headers the request set
 * itself are kept.
 */
public class AddCookiesInterceptor implements Interceptor {
    private final UniportalLoginPrefs uniportalLoginPrefs;
    private final Config config;

    public AddCookiesInterceptor(UniportalLoginPrefs uniportalLoginPrefs, Config config) {
        this.uniportalLoginPrefs = uniportalLoginPrefs;
        this.config = config;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String cookie = uniportalLoginPrefs.getUserLoginCookie();
        String url = request.url().toString();
        String apiHost = config.getApiHostURL();
        String examHost = config.getExamHostUrl();
        // This is a plain prefix test on the full URL string. With host H, the URL H + "/api/x"
        // matches. An empty host is skipped so that it cannot match every URL.
        boolean toPortal = (!TextUtils.isEmpty(apiHost) && url.startsWith(apiHost))
                || (!TextUtils.isEmpty(examHost) && url.startsWith(examHost));
        if (!TextUtils.isEmpty(cookie) && toPortal) {
            Request.Builder builder = request.newBuilder();
            if (request.header("Cookie") == null) {
                builder.header("Cookie", cookie);
            }
            // The token is read out of the same stored cookie string. When that string has no
            // csrftoken item, or the item is empty, no X-CSRFToken is added, but the Cookie header
            // still is.
            String csrfToken = CookieUtil.getCookieItem(cookie, "csrftoken");
            if (!TextUtils.isEmpty(csrfToken) && request.header("X-CSRFToken") == null) {
                builder.header("X-CSRFToken", csrfToken);
            }
            if (request.header("Referer") == null) {
                // The API host is used as Referer even for requests that go to the exam host.
                builder.header("Referer", apiHost);
            }
            request = builder.build();
        }
        return chain.proceed(request);
    }
}
