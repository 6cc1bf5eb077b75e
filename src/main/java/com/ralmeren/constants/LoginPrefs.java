/*
 * Persists the signed-in user's state as strings and booleans through a PrefManager on one
 * preferences file, with objects stored as Gson JSON. Readers parse the stored text on each call
 * and return null when a key is absent or its JSON is malformed, so nothing is cached in memory.
 * The visitor check, the staff flag and the full-name update all derive from the stored profile,
 * so storing or clearing the profile changes them together. clear removes the session keys and is
 * the step BaseRouter's logout runs first.
 */
package com.ralmeren.constants;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.common.business.user.model.ProfileImage;
import com.ralmeren.base.BaseApplication;
import com.ralmeren.model.api.authentication.AuthResponse;
import com.ralmeren.model.data.ProfileModel;

/**
 * The signed-in user: OAuth token, profile and login cookie, kept in the "pref_app_info" file
 * (which SecurityUtil wipes on logout). A user without a stored profile is a visitor.
 */
public class LoginPrefs {

    /**
     * Stored through name(), so the value written is the constant's name, e.g. "PASSWORD".
     */
    public enum AuthBackend {
        PASSWORD
    }

    private static final String PREF_FILE = "pref_app_info";
    private static final String KEY_AUTH_TOKEN = "auth_token_json";
    private static final String KEY_AUTH_BACKEND = "auth_backend";
    private static final String KEY_USER_PROFILE = "user_profile_json";
    private static final String KEY_LAST_AUTHENTICATED_EMAIL = "last_authenticated_email";
    private static final String KEY_LOGIN_COOKIE = "login_cookie";
    private static final String KEY_FULL_NAME = "user_full_name";
    private static final String KEY_NICK_NAME = "user_nick_name";
    /**
     * Prefixes completed with a username, "is_staff_" + username, so each user keeps a separate
     * entry.
     */
    private static final String KEY_IS_STAFF = "is_staff_";
    private static final String KEY_PROFILE_IMAGE = "profile_image_";

    private static volatile LoginPrefs sInstance;

    /**
     * Double-checked locking on a volatile field, built on the application context. The
     * constructor is public too, and calling it gives a separate object on the same file.
     */
    public static LoginPrefs getInstance() {
        if (sInstance == null) {
            synchronized (LoginPrefs.class) {
                if (sInstance == null) {
                    sInstance = new LoginPrefs(BaseApplication.getApplication());
                }
            }
        }
        return sInstance;
    }

    private final PrefManager prefManager;
    private final Gson gson = new Gson();

    public LoginPrefs(Context context) {
        prefManager = new PrefManager(context, PREF_FILE);
    }

    private <T> T fromJson(String json, Class<T> type) {
        // A missing key arrives as null and is caught by the empty check, and malformed JSON
        // becomes null instead of an exception, so each getter can treat null as "not stored".
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public void storeAuthTokenResponse(AuthResponse response, AuthBackend backend) {
        // A null response or backend removes its key, because PrefManager.put treats a null value
        // as a removal.
        prefManager.put(KEY_AUTH_TOKEN, response == null ? null : gson.toJson(response));
        prefManager.put(KEY_AUTH_BACKEND, backend == null ? null : backend.name());
    }

    public void clearAuthTokenResponse() {
        prefManager.put(KEY_AUTH_TOKEN, null);
        prefManager.put(KEY_AUTH_BACKEND, null);
    }

    /**
     * The stored token, or null when none is stored.
     */
    public AuthResponse getCurrentAuth() {
        return fromJson(prefManager.getString(KEY_AUTH_TOKEN), AuthResponse.class);
    }

    public void storeUserProfile(ProfileModel profile) {
        prefManager.put(KEY_USER_PROFILE, profile == null ? null : gson.toJson(profile));
    }

    public ProfileModel getCurrentUserProfile() {
        return fromJson(prefManager.getString(KEY_USER_PROFILE), ProfileModel.class);
    }

    /**
     * The signed-in user's name, or null for a visitor.
     */
    public String getUsername() {
        ProfileModel profile = getCurrentUserProfile();
        // Parses the whole profile JSON on each call; no stored or unreadable profile gives null.
        return profile == null ? null : profile.username;
    }

    public boolean isVisitor() {
        // A null or empty username counts as a visitor, which covers a missing profile, an
        // unreadable profile or a profile without a username.
        return TextUtils.isEmpty(getUsername());
    }

    public void setIsStaff(String username, boolean isStaff) {
        prefManager.put(KEY_IS_STAFF + username, isStaff);
    }

    /**
     * Whether the signed-in user is staff, as last stored by setIsStaff.
     */
    public boolean isStaff() {
        String username = getUsername();
        // With no username, false is returned without reading any entry. Otherwise the entry keyed
        // by the current username is read, defaulting to false.
        return !TextUtils.isEmpty(username) && prefManager.getBoolean(KEY_IS_STAFF + username, false);
    }

    public void setProfileImage(String username, ProfileImage profileImage) {
        prefManager.put(KEY_PROFILE_IMAGE + username, profileImage == null ? null : gson.toJson(profileImage));
    }

    /**
     * Also the name of the stored profile.
     */
    public void saveFullName(String fullName) {
        prefManager.put(KEY_FULL_NAME, fullName);
        // When a profile is stored, it is rewritten with the new name, so getCurrentUserProfile
        // agrees with the full-name key. With no profile, only the key is written.
        ProfileModel profile = getCurrentUserProfile();
        if (profile != null) {
            profile.name = fullName;
            storeUserProfile(profile);
        }
    }

    public void saveNickName(String nickName) {
        prefManager.put(KEY_NICK_NAME, nickName);
    }

    public void setLastAuthenticatedEmail(String email) {
        prefManager.put(KEY_LAST_AUTHENTICATED_EMAIL, email);
    }

    /**
     * The session cookies of the portal, as one "name=value;..." string.
     */
    public void storeLoginCookie(String cookie) {
        prefManager.put(KEY_LOGIN_COOKIE, cookie);
    }

    /**
     * Forgets the signed-in user: token, profile and cookie.
     */
    public void clear() {
        // Removes the token, backend, profile, cookie and both names. The per-user staff and image
        // entries and the last authenticated email are not touched here.
        clearAuthTokenResponse();
        storeUserProfile(null);
        storeLoginCookie(null);
        prefManager.put(KEY_FULL_NAME, null);
        prefManager.put(KEY_NICK_NAME, null);
    }
}
