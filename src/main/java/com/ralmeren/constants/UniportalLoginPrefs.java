/*
 * Keeps a user's name or uid and login cookie in the pref_uniportal_user preference file, through
 * one lazily built shared instance.
 */
package com.ralmeren.constants;

import android.content.Context;

import com.ralmeren.base.BaseApplication;

public class UniportalLoginPrefs {

    private static volatile UniportalLoginPrefs sInstance;

    /**
     * The volatile field and the second check inside the lock make only one thread build the
     * instance, and let others see it fully built.
     */
    public static UniportalLoginPrefs getInstance() {
        if (sInstance == null) {
            synchronized (UniportalLoginPrefs.class) {
                if (sInstance == null) {
                    sInstance = new UniportalLoginPrefs(BaseApplication.getApplication());
                }
            }
        }
        return sInstance;
    }

    private PrefManager prefManager;

    public UniportalLoginPrefs(Context context) {
        prefManager = new PrefManager(context, "pref_uniportal_user");
    }

    public void saveUserLoginInfo(String username) {
        prefManager.put("uniportal_user_name", username);
    }

    /**
     * Writes the same key as saveUserLoginInfo, so getUserUid returns whichever of the two was
     * stored last.
     */
    public void storeUid(String uid) {
        prefManager.put("uniportal_user_name", uid);
    }

    public void saveUserLoginCookie(String cookie) {
        prefManager.put("uniportal_user_cookie", cookie);
    }

    public String getUserUid() {
        return prefManager.getString("uniportal_user_name");
    }

    public String getUserPassword() {
        return prefManager.getString("uniportal_user_password");
    }

    public String getUserLoginCookie() {
        return prefManager.getString("uniportal_user_cookie");
    }

    /**
     * Nulls the cookie and password entries but keeps the stored name or uid.
     */
    public void clear() {
        prefManager.put("uniportal_user_cookie", null);
        prefManager.put("uniportal_user_password", null);
    }

}
