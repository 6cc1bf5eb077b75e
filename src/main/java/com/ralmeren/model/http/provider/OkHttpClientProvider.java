/*
 * Builds and caches up to four OkHttp clients, one for each combination of OAuth headers and
 * offline disk caching. All of them share one in-memory cookie jar and an
 * OauthRefreshTokenAuthenticator. A caller picks a variant through the public getters, which map
 * the two choices to a bit index; the first call for an index builds the interceptor chain, and
 * later calls return the same client. The cookie jar substitutes the stored login cookie for
 * requests whose URL contains the configured API or exam host.
 */
package com.ralmeren.model.http.provider;

import android.app.Application;

import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.base.BaseApplication;
import com.ralmeren.constants.AppConstant;
import com.ralmeren.constants.Config;
import com.ralmeren.constants.UniportalLoginPrefs;
import com.ralmeren.model.http.authenticator.OauthRefreshTokenAuthenticator;
import com.ralmeren.model.http.interceptor.AddCookiesInterceptor;
import com.ralmeren.model.http.interceptor.JsonMergePatchInterceptor;
import com.ralmeren.model.http.interceptor.NoCacheHeaderStrippingInterceptor;
import com.ralmeren.model.http.interceptor.OauthHeaderRequestInterceptor;
import com.ralmeren.model.http.interceptor.ResponseInterceptor;
import com.ralmeren.model.http.interceptor.StaleIfErrorHandlingInterceptor;
import com.ralmeren.model.http.interceptor.StaleIfErrorInterceptor;
import com.ralmeren.model.http.interceptor.UserAgentInterceptor;
import com.ralmeren.utils.common.CommonUtil;
import com.ralmeren.utils.other.CookieUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
    /**
     * Indexed by the sum of the FLAG_IS_OAUTH_BASED and USES_OFFLINE_CACHE bits, so four slots
     * cover every combination; a null slot means that variant has not been built yet.
     */
    private final OkHttpClient[] clients = new OkHttpClient[4];
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built provider to other
     * threads.
     */
    private static volatile OkHttpClientProvider sInstance;
    private UniportalLoginPrefs uniportalLoginPrefs;
    private Config config;
    private CookieJar simpleCookieJar;
    public OkHttpClientProvider() {
        uniportalLoginPrefs = UniportalLoginPrefs.getInstance();
        config = Config.getInstance();
        simpleCookieJar = new CookieJar() {
            // Keyed by the exact HttpUrl, so saved cookies come back only for a request to that
            // same URL.
            private Map<HttpUrl, List<Cookie>> cookieStore = Collections.synchronizedMap(new HashMap<HttpUrl, List<Cookie>>());
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookieStore.put(url, cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(url);
                String urlStr = url.toString();
                // With a stored login cookie and a matching host, the parsed login cookie replaces
                // whatever was saved for this URL.
                if (EmptyHelper.isNotEmpty(uniportalLoginPrefs.getUserLoginCookie()) && isUrlValide(urlStr)) {
                    cookies = CookieUtil.parseCookieList(uniportalLoginPrefs.getUserLoginCookie(), url.host());
                }
                // A miss yields an empty list, never null.
                return cookies != null ? cookies : new ArrayList<>();
            }
        };
    }

    public static OkHttpClientProvider getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpClientProvider.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpClientProvider();
                }
            }
        }
        return sInstance;
    }

    private boolean isUrlValide(String url) {
        // A substring test, so a URL that contains either host string anywhere, even in its path
        // or query, matches.
        return EmptyHelper.isNotEmpty(url) && (url.contains(config.getApiHostURL())|| url.contains(config.getExamHostUrl()));
    }

    private static final int FLAG_IS_OAUTH_BASED = 1;
    private static final int USES_OFFLINE_CACHE = 2;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
     */
    private static final int cacheSize = 10 * 1024 * 1024;

    public OkHttpClient get() {
        return get(true, false);
    }

    public OkHttpClient getWithOfflineCache() {
        return get(true, true);
    }


    public OkHttpClient getNonOAuthBased() {
        return get(false, false);
    }

    /**
     * Synchronized so two threads cannot build the same variant twice. Example:
     * getWithOfflineCache passes (true, true), giving 2 | 1 = 3; get gives 1; getNonOAuthBased
     * gives 0.
     */
    private synchronized OkHttpClient get(boolean isOAuthBased, boolean usesCache) {
        int index = 0;
        if (usesCache) {
            index |= USES_OFFLINE_CACHE;
        }
        if (isOAuthBased) {
            index |= FLAG_IS_OAUTH_BASED;
        }

        OkHttpClient client = clients[index];
        Application application = BaseApplication.getApplication();

        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().
                    connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS);
            List<Interceptor> interceptors = builder.interceptors();

            if (usesCache) {
                File httpCacheDirectory = new File(CommonUtil.getFileDir(application, CommonUtil.OKHTTPCACHE));
                if (!httpCacheDirectory.exists()) {
                    httpCacheDirectory.mkdirs();
                }
                builder.cache(new Cache(httpCacheDirectory, cacheSize));

                // Application interceptors run in the order added, so the stale-if-error pair is
                // outermost and OauthHeaderRequestInterceptor runs before AddCookiesInterceptor
                // and ResponseInterceptor.
                interceptors.add(new StaleIfErrorInterceptor());
                interceptors.add(new StaleIfErrorHandlingInterceptor());
                builder.networkInterceptors().add(new NoCacheHeaderStrippingInterceptor());
            }

            interceptors.add(new JsonMergePatchInterceptor());

            interceptors.add(new UserAgentInterceptor(AppConstant.getUserAgent()));

            if (isOAuthBased) {
                interceptors.add(new OauthHeaderRequestInterceptor(application));
            }
            interceptors.add(new AddCookiesInterceptor(uniportalLoginPrefs, config));
            interceptors.add(new ResponseInterceptor());

            // Every variant gets the authenticator, including the non-OAuth one.
            builder.authenticator(new OauthRefreshTokenAuthenticator(application));
            builder.cookieJar(simpleCookieJar);
            client = builder.build();

            clients[index] = client;
        }

        return client;
    }
}
