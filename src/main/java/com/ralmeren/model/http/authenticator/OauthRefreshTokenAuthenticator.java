package com.ralmeren.model.http.authenticator;

import android.content.Context;

import com.ralmeren.constants.Config;
import com.ralmeren.constants.LoginPrefs;
import com.ralmeren.model.api.authentication.AuthResponse;
import com.ralmeren.model.api.authentication.LoginAPI;
import com.ralmeren.model.api.authentication.LoginService;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * On 401 with a stored refresh token, gets a new access token (refresh grant), stores it and
 * retries the request with it. Gives up (null) without a refresh token, when the refresh fails,
 * for the token request itself, and after a retry that was already refused.
 */
public class OauthRefreshTokenAuthenticator implements Authenticator {

    public OauthRefreshTokenAuthenticator(Context context) {
    }

    private static String authorization(AuthResponse auth) {
        return auth.token_type + " " + auth.access_token;
    }

    @Override
    public synchronized Request authenticate(Route route, Response response) throws IOException {
        Request request = response.request();
        if (request.url().encodedPath().equals(LoginService.ACCESS_TOKEN_PATH) || response.priorResponse() != null) {
            return null;
        }
        LoginPrefs loginPrefs = LoginPrefs.getInstance();
        AuthResponse current = loginPrefs.getCurrentAuth();
        if (current == null || current.refresh_token == null) {
            return null;
        }
        // Another call may have refreshed the token meanwhile: then retry with that one.
        String sent = request.header("Authorization");
        if (current.access_token != null && sent != null && !sent.equals(authorization(current))) {
            return request.newBuilder().header("Authorization", authorization(current)).build();
        }
        retrofit2.Response<AuthResponse> refreshed = LoginAPI.getInstance()
                .refreshAccessToken(Config.getInstance().getOAuthClientId(), current.refresh_token, "refresh_token")
                .execute();
        AuthResponse auth = refreshed.body();
        if (!refreshed.isSuccessful() || auth == null || !auth.isSuccess()) {
            return null;
        }
        if (auth.refresh_token == null) {
            auth.refresh_token = current.refresh_token;
        }
        loginPrefs.storeAuthTokenResponse(auth, LoginPrefs.AuthBackend.PASSWORD);
        return request.newBuilder().header("Authorization", authorization(auth)).build();
    }
}
