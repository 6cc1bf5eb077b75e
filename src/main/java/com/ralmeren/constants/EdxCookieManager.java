package com.ralmeren.constants;

import android.content.Context;
import android.webkit.CookieManager;

import com.ralmeren.model.api.authentication.LoginAPI;
import com.ralmeren.utils.logger.Logger;
import com.ralmeren.utils.rxjava.ActionType;
import com.ralmeren.utils.rxjava.RxBus;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * CookieManager manages the cookies for making authenticated calls.
 */
public class EdxCookieManager {

    /**
     * A login counts as fresh for one hour, e.g. a login at 10,000 ms gives an expiry of 3,610,000
     * ms.
     */
    private static final long FRESHNESS_INTERVAL = TimeUnit.HOURS.toMillis(1); // 1Hr Cookie expiration window
    private static EdxCookieManager instance;
    protected final Logger logger = new Logger(getClass().getName());

    /**
     * -1 means no cookie yet; it is below any current time, so the session always reads as
     * missing.
     */
    private long authSessionCookieExpiration = -1;
    private Call<RequestBody> loginCall;

    /**
     * Gets the shared instance of {@link EdxCookieManager}
     *
     * @return {@link EdxCookieManager}
     */
    public static synchronized EdxCookieManager getSharedInstance(Context context) {
        // The context argument is not used; one instance serves the whole process.
        if (instance == null) {
            instance = new EdxCookieManager();
        }
        return instance;
    }

    /**
     * Clears the Authentication session cookies from the web view
     */
    public void clearWebViewCookie() {
        // The removal finishes asynchronously and its result is ignored.
        CookieManager.getInstance().removeAllCookies(value -> {

        });
        // Resetting the expiry makes isSessionCookieMissingOrExpired return true until the next
        // successful refresh.
        authSessionCookieExpiration = -1;
    }

    /**
     * Refreshes the Cookie and returns an observable as a result of login
     *
     * @return {@link Observable<Response>}
     */
    public synchronized Observable<Response<RequestBody>> refreshCookie() {
        // The lock covers only building the observable; the login and this callback run later, on
        // subscription.
        return LoginAPI.getInstance().rxLogin().doOnNext(response -> {
            if (!response.isSuccessful()) {
                return;
            }
            // Clears first so cookies from an earlier session are not kept next to the new ones.
            clearWebViewCookie();

            // Update Cookie to WebView
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            StringBuilder cookies = new StringBuilder();
            // Cookies are parsed against the request URL but stored under the API host URL, which
            // is the one the WebView uses.
            for (Cookie cookie : Cookie.parseAll(response.raw().request().url(), response.headers())) {
                cookieManager.setCookie(Config.getInstance().getApiHostURL(), cookie.toString());

                // compile cookies in to one string
                cookies.append(cookie.toString()+";");
            }
            // Each cookie string is followed by ";", so the stored value ends with ";".
            LoginPrefs.getInstance().storeLoginCookie(cookies.toString());
            EdxCookieManager.this.authSessionCookieExpiration =
                System.currentTimeMillis() + FRESHNESS_INTERVAL;
        });
    }

    /**
     * Refreshes the session cookie by raising a login request in asynchronous mode.
     */
    public synchronized void tryToRefreshSessionCookie() {
        // Starts a login only when none is in flight; both callbacks reset loginCall so a later
        // call can start another.
        if (loginCall == null || loginCall.isCanceled()) {
            loginCall = LoginAPI.getInstance().login();
            loginCall.enqueue(new Callback<RequestBody>() {
                // Retrofit calls this for any HTTP response, including error statuses; the
                // cookie steps run only for successful ones.
                @Override
                public void onResponse(Call<RequestBody> call, Response<RequestBody> response) {
                    if (!response.isSuccessful()) {
                        RxBus.getInstance().send(new RxBus.Event(ActionType.RXBUS_EVENT_REFRESH_COOKIE, false));
                        loginCall = null;
                        return;
                    }
                    // Update Cookie to WebView
                    clearWebViewCookie();

                    android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                    StringBuilder cookies = new StringBuilder();
                    for (Cookie cookie : Cookie.parseAll(call.request().url(), response.headers())) {
                        cookieManager.setCookie(Config.getInstance().getApiHostURL(), cookie.toString());
                        // compile cookies in to one string
                        cookies.append(cookie.toString()+";");
                    }
                    LoginPrefs.getInstance().storeLoginCookie(cookies.toString());

                    authSessionCookieExpiration = System.currentTimeMillis() + FRESHNESS_INTERVAL;
                    // Listeners on the cookie-refresh event get true here and false from onFailure, so they
                    // learn the outcome either way.
                    RxBus.getInstance().send(new RxBus.Event(ActionType.RXBUS_EVENT_REFRESH_COOKIE, true));
                    loginCall = null;
                }

                @Override
                public void onFailure(Call<RequestBody> call, Throwable t) {
                    RxBus.getInstance().send(new RxBus.Event(ActionType.RXBUS_EVENT_REFRESH_COOKIE, false));
                    loginCall = null;
                }
            });
        }
    }

    /**
     * Check for the presence and freshness of the {@link #authSessionCookieExpiration}
     *
     * @return {boolean}
     */
    public boolean isSessionCookieMissingOrExpired() {
        return (authSessionCookieExpiration < System.currentTimeMillis());
    }
}
