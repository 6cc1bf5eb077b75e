/*
 * Wipes local user data. Each top-level entry of the app's external directory goes to
 * FileUtils.deleteRecursive with a one-item list holding ".download", then three named
 * shared-preference files are cleared through PrefManager.
 */
package com.ralmeren.utils.common;

import android.content.Context;

import com.ralmeren.constants.PrefManager;
import com.ralmeren.utils.tools.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class SecurityUtil {

    private SecurityUtil() {
        throw new UnsupportedOperationException();
    }

    public static void clearUserData(Context context) {
        File appDir = FileUtils.getExternalAppDir(context);
        File[] files = appDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and the deletion
        // loop is then skipped.
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteRecursive(file, Collections.singletonList(".download"));
            }
        }

        PrefManager.nukeSharedPreferences(Arrays.asList(
                "pref_app_info",
                "features",
                "pref_uniportal_user"
        ));
    }

}
