/*
 * Records and reads the id of the last accessed section in SharedPreferences, separately for each
 * user and course. Each call builds a short-lived LastAccessedPrefManager on the application
 * context. Its preference file name is a SHA-1 of the user, the course and a fixed suffix, so
 * every user and course pair gets its own file. The singleton itself only holds LoginPrefs, which
 * supplies the current username.
 */
package com.ralmeren.mcourse.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmeren.base.BaseApplication;
import com.ralmeren.constants.LoginPrefs;
import com.ralmeren.utils.base.DateUtil;
import com.ralmeren.utils.logger.Logger;
import com.ralmeren.utils.tools.StringUtil;

public class LastAccessManager {

    /**
     * volatile is what makes the double-checked locking in getInstance valid: without it, another
     * thread could see a non-null reference to an object that is not yet fully constructed.
     */
    private volatile static LastAccessManager sInstance;

    private LoginPrefs loginPrefs;
    protected final Logger logger = new Logger(getClass().getName());

    private LastAccessManager() {
        this.loginPrefs = LoginPrefs.getInstance();
    }

    public static LastAccessManager getInstance() {
        if (sInstance == null) {
            synchronized (LastAccessManager.class){
                if (sInstance == null) {
                    sInstance = new LastAccessManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置最后一次访问的模块（章节）
     *
     * @param courseId
     * @param sectionId
     */
    public void setLastAccessed(final String courseId, final String sectionId) {
        String username = loginPrefs.getUsername();
        // A null username becomes "", so for course "c1" the hashed name is
        // "-c1-last-accessed-subsection_info", and all calls made with no user share that file.
        if (username == null) username = "";
        new LastAccessedPrefManager(BaseApplication.getApplication(),
                username, courseId).putLastAccessedSubsection(sectionId);
    }

    /**
     * 获得最后一次访问的模块（章节）
     *
     * @param courseId
     */
    public String getLastAccessed(String courseId) {
        String username = loginPrefs.getUsername();
        if (username == null) username = "";
        LastAccessedPrefManager lastAccessedPrefManager = new LastAccessedPrefManager(BaseApplication.getApplication(),
                username, courseId);
        return lastAccessedPrefManager.getLastAccessedSubsectionId();
    }

    private static String getPrefNameForLastAccessedBy(String userName, String courseId) {
        try {
            // Any exception from hashing is rethrown unchecked, so setLastAccessed and
            // getLastAccessed can throw RuntimeException.
            return StringUtil.SHA1(userName + "-" + courseId + "-last-accessed-subsection_info");
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    private static class LastAccessedPrefManager {
        /**
         * These are the same strings as the literals used in the two methods below, which do not
         * refer to these constants.
         */
        private static final String LAST_ACCESS_MODIFICATION_TIME = "last_access_modification_time";
        private static final String LAST_ACCESSED_MODULE_ID = "last_access_module_id";
        private final Context context;
        private final String prefName;

        LastAccessedPrefManager(Context context, String username, String courseId) {
            this.context = context;
            this.prefName = getPrefNameForLastAccessedBy(username, courseId);
        }

        void putLastAccessedSubsection(String sectionId) {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences lastAccessedSharedPreference = this.context.getSharedPreferences(this.prefName, 0);
            SharedPreferences.Editor lastAccessedSharedPreferenceEditor = lastAccessedSharedPreference.edit();
            lastAccessedSharedPreferenceEditor.putString("last_access_module_id", sectionId);
            lastAccessedSharedPreferenceEditor.putString("last_access_modification_time", DateUtil.getCurrentTimeStamp());
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later getLastAccessed in this process already sees the new id.
            lastAccessedSharedPreferenceEditor.apply();
        }

        String getLastAccessedSubsectionId() {
            SharedPreferences lastAccessedSharedPreferences = this.context.getSharedPreferences(this.prefName, 0);
            // Returns null when no section has been stored for this user and course.
            return lastAccessedSharedPreferences.getString("last_access_module_id", null);
        }
    }
}
