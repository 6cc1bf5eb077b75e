/*
 * Talks to the login, profile, registration and SMS endpoints through one Retrofit service and
 * keeps the results in LoginPrefs. Password login runs synchronously: logInUsingEmail executes the
 * token request through getAccessToken and checks its status. finishLogIn then stores the token
 * and fetches and stores the profile, rolling the token back if that fetch fails. Reactive methods
 * return Observables passed through RxTools.ioToMain, and logOut revokes the refresh token without
 * reading the reply. One lazily created instance is shared until reset drops it.
 */
package com.ralmeren.model.api.authentication;

import com.huawei.common.utils.other.Language;
import com.huawei.common.utils.rxjava.RxTools;
import com.ralmeren.constants.Config;
import com.ralmeren.constants.LoginPrefs;
import com.ralmeren.model.data.ProfileModel;
import com.ralmeren.model.http.HttpStatusException;
import com.ralmeren.model.http.provider.RetrofitProvider;
import com.ralmeren.model.http.util.CallUtil;
import com.ralmeren.utils.other.CookieUtil;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginAPI {
    /**
     * Built with the instance, so after reset the next getInstance creates a fresh service from
     * the offline-cache Retrofit.
     */
    private final LoginService loginService = RetrofitProvider.getInstance().getWithOfflineCache().create(LoginService.class);

    /**
     * Volatile so the unlocked first check in getInstance never sees a partly constructed object.
     */
    private static volatile LoginAPI sInstance = null;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads that both saw null from each creating one.
     */
    public static LoginAPI getInstance() {
        if (sInstance == null) {
            synchronized (LoginAPI.class) {
                if (sInstance == null)
                    sInstance = new LoginAPI();
            }
        }
        return sInstance;
    }

    /**
     * Only clears the shared reference; callers still holding this object keep using it, and the
     * next getInstance builds a new one.
     */
    public void reset() {
        sInstance = null;
    }

    private final Config config = Config.getInstance();
    private final LoginPrefs loginPrefs = LoginPrefs.getInstance();

    private LoginAPI() {
    }

    /**
     * Sends an OAuth password grant with the configured client id and blocks the calling thread
     * until the reply arrives; a non-2xx status comes back as a response, not an exception.
     */
    private Response<AuthResponse> getAccessToken(String username, String password) throws IOException {
        String oAuthClientId = config.getOAuthClientId();
        return loginService.getAccessToken("password",
                oAuthClientId,
                username,
                password).execute();
    }

    /**
     * The returned body already has its profile set, because finishLogIn assigns it on that same
     * object. The username is sent as typed but remembered trimmed, so " bob " logs in with the
     * spaces and is stored as "bob".
     */
    public AuthResponse logInUsingEmail(String usernameOrEmail, String password) throws Exception {
        Response<AuthResponse> getAccessTokenResponse = getAccessToken(
                usernameOrEmail,
                password);
        if (!getAccessTokenResponse.isSuccessful())
            throw new HttpStatusException(getAccessTokenResponse);
        finishLogIn(getAccessTokenResponse.body(),
                LoginPrefs.AuthBackend.PASSWORD,
                usernameOrEmail.trim());
        return getAccessTokenResponse.body();
    }


    /**
     * The token is stored before the profile request, and the email is written only after the
     * profile succeeds, so a failed profile fetch leaves no token stored and the remembered email
     * unchanged.
     */
    private void finishLogIn(AuthResponse response, LoginPrefs.AuthBackend authBackend, String username) throws Exception {
        loginPrefs.storeAuthTokenResponse(response, authBackend);
        try {
            response.profile = getProfile();
        } catch (Throwable th) {
            // go back to initial state if fetching profile fails
            loginPrefs.clearAuthTokenResponse();
            throw th;
        }
        loginPrefs.setLastAuthenticatedEmail(username);
    }

    /**
     * Both values go into the query unencoded, so callers pass plain codes and digits; the
     * millisecond id makes each request URL distinct, so a response cached under an earlier URL is
     * not matched.
     */
    public Observable<Integer> verifyMobile(String country, String mobile) {
        String url = "https://uniportal.example/uniportal/login.do" +
                "?actionFlag=verifyMobile" +
                "&countryCode=" + country +
                "&mobile=" + mobile +
                "&id=" + System.currentTimeMillis();
        return loginService.verifyMobile(url)
                .compose(RxTools.ioToMain());
    }

    /**
     * Same URL pattern as verifyMobile; the whole reply body is read into a string inside the
     * chain before ioToMain is applied.
     */
    public Observable<String> sendSMSCode(String country, String mobile) {
        String url = "https://uniportal.example/uniportal/sendsms" +
                "?countryCode=" + country +
                "&mobile=" + mobile +
                "&id=" + System.currentTimeMillis();
        return loginService.sendSMSCode(url)
                .map(ResponseBody::string)
                .compose(RxTools.ioToMain());
    }

    /**
     * Does nothing without a stored refresh token; it only asks the server to revoke it, and no
     * local auth state is cleared here.
     */
    public void logOut() {
        AuthResponse authResponse = loginPrefs.getCurrentAuth();
        if (authResponse != null && authResponse.refresh_token != null) {
            String oAuthClientId = config.getOAuthClientId();
            enqueueIgnoringResult(loginService.revokeAccessToken(oAuthClientId, authResponse.refresh_token, "refresh_token"));
        }
    }

    /**
     * Both callbacks are empty, so a failed or rejected revoke is silently dropped.
     */
    private static <T> void enqueueIgnoringResult(Call<T> call) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> r) {
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
            }
        });
    }

    public Call<RequestBody> login() {
        return loginService.login();
    }

    public Observable<Response<RequestBody>> rxLogin() {
        return loginService.rxLogin()
                .compose(RxTools.ioToMain());
    }

    public Call<AuthResponse> refreshAccessToken(String oAuthClientId, String refreshToken, String grantType) {
        return loginService.refreshAccessToken(oAuthClientId, refreshToken, grantType);
    }

    /**
     * The profile is stored only after executeStrict returns it, so if that call throws nothing is
     * written.
     */
    public ProfileModel getProfile() throws Exception {
        ProfileModel userProfile = CallUtil.executeStrict(loginService.getProfile());
        loginPrefs.storeUserProfile(userProfile);
        return userProfile;
    }

    /**
     * The profile is saved in the map step, ahead of ioToMain, so it is already stored when
     * subscribers receive it.
     */
    public Observable<ProfileModel> rxGetProfile() {
        return loginService.rxGetProfile()
                .map(profileModel -> {
                    loginPrefs.storeUserProfile(profileModel);
                    return profileModel;
                })
                .compose(RxTools.ioToMain());
    }

    public Observable<Response<ResponseBody>> register(String username,
                                                       String nickName,
                                                       String name,
                                                       String email,
                                                       String mobilePhone) {
        // Every registration sends iAgree as true alongside the five given values.
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("nick_name", nickName);
        map.put("name", name);
        map.put("email", email);
        map.put("phone_number", mobilePhone);
        map.put("iAgree", "true");
        return loginService.register(map)
                .compose(RxTools.ioToMain());
    }

    public Observable<ResponseBody> registerSendVerify(String account,
                                                       String cookie,
                                                       boolean isEmail) {
        // The language value is empty unless the app language is Chinese; the CSRF token is read
        // from the csrftoken item of the passed cookie string.
        String language = Language.isZHLanguage() ? "zh-CN,zh;q=0.9" : "";
        String csrf = CookieUtil.getCookieItem(cookie, "csrftoken");
        String referer = Config.getInstance().getApiHostURL() + "/portal";
        String apiHost = Config.getInstance().getApiHostURL();
        RequestBody body = null;
        JSONObject json = new JSONObject();
        // The body holds one key, verify_email or mobile; if put fails the error is only printed
        // and the body goes out as {}.
        try {
            if (isEmail)
                json.put("verify_email", account);
            else
                json.put("mobile", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        // The same flag that chose the body key picks the email or phone endpoint; both get
        // identical headers.
        if (isEmail) {
            return loginService.registerEmailSendVerify(
                    language,
                    cookie,
                    csrf
                    , referer
                    , apiHost
                    , body)
                    .compose(RxTools.ioToMain());
        } else {
            return loginService.registerPhoneSendVerify(
                    language,
                    cookie,
                    csrf
                    , referer
                    , apiHost
                    , body)
                    .compose(RxTools.ioToMain());

        }
    }
}
