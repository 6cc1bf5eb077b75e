/*
 * Reads and writes per-install flags and user settings, opening a new PrefManager on the pref_wifi
 * or features file for each call, and takes the profile, visitor status and username from
 * LoginPrefs; one lazily built instance uses the application context.
 */
package com.ralmeren.constants;

import android.content.Context;

import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.base.BaseApplication;
import com.ralmeren.model.data.ProfileModel;
import com.ralmeren.utils.logger.Logger;

public class UserPrefs {
    private static volatile UserPrefs sInstance;

    public static UserPrefs getInstance() {
        if (sInstance == null) {
            synchronized (UserPrefs.class) {
                if (sInstance == null) {
                    sInstance = new UserPrefs(BaseApplication.getApplication());
                }
            }
        }
        return sInstance;
    }

    private final Logger logger = new Logger(getClass().getName());

    private Context context;
    private final LoginPrefs loginPrefs;

    public UserPrefs(Context context) {
        this.context = context;
        loginPrefs = LoginPrefs.getInstance();
    }

    public boolean isDownloadOverWifiOnly() {
        return new PrefManager(context, "pref_wifi").getBoolean("download_only_on_wifi", true);
    }

    public ProfileModel getProfile() {
        return loginPrefs.getCurrentUserProfile();
    }

    /**
     * Defaults to true while the flag is unset; once setHaveOpenApp stores false, later calls
     * return false.
     */
    public boolean isFirstOpenApp() {
        return new PrefManager(context, "features").getBoolean("app_first_open", true);
    }

    public void setHaveOpenApp() {
        new PrefManager(context, "features").put("app_first_open", false);
    }

    public boolean isFirstTimePlayVideo() {
        return new PrefManager(context, "features").getBoolean("app_first_play_video", true);
    }

    public void setHavePlayVideo() {
        new PrefManager(context, "features").put("app_first_play_video", false);
    }

    public boolean isAgreePrivacy() {
        if (loginPrefs.isVisitor()) {
            return false;
        } else {
            String username = loginPrefs.getUsername();
            // The key is the prefix plus the username, so u1 gives app_privacy_agreeu1; a null or
            // empty name uses the bare prefix, and an unset key reads false.
            String key = "app_privacy_agree" + (EmptyHelper.isEmptyOrNull(username) ? "" : username);
            return new PrefManager(context, "features").getBoolean(key, false);
        }
    }

    public void setAgreePrivacy(String username) {
        // Builds the same key that isAgreePrivacy reads for a non-empty name; a null username
        // makes concat throw NullPointerException.
        String key = "app_privacy_agree".concat(username);
        new PrefManager(context, "features").put(key, true);
    }
}
