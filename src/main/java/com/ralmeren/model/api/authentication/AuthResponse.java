package com.ralmeren.model.api.authentication;

import com.ralmeren.model.data.ProfileModel;

import java.io.Serializable;

/**
 * The OAuth token answer of the portal. error is set instead of the token when the grant is
 * refused. profile is not part of the answer: LoginAPI fills it after the login.
 */
public class AuthResponse implements Serializable {
    public String access_token;
    public String token_type;
    public long expires_in;
    public String scope;
    public String refresh_token;
    public String error;
    public ProfileModel profile;

    public boolean isSuccess() {
        return error == null && access_token != null;
    }
}
