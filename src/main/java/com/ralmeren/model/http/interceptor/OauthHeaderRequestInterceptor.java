package com.ralmeren.model.http.interceptor;

import android.content.Context;

import com.ralmeren.constants.LoginPrefs;
import com.ralmeren.model.api.authentication.AuthResponse;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs requests with the stored OAuth token: "Authorization: &lt;token_type&gt; &lt;access_token&gt;".
 * Requests go unsigned while no token is stored, and a request that has its own Authorization
 * header keeps it.
 */
public class OauthHeaderRequestInterceptor implements Interceptor {

    public OauthHeaderRequestInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        AuthResponse auth = LoginPrefs.getInstance().getCurrentAuth();
        if (request.header("Authorization") == null && auth != null && auth.access_token != null) {
            request = request.newBuilder()
                    .header("Authorization", auth.token_type + " " + auth.access_token)
                    .build();
        }
        return chain.proceed(request);
    }
}
