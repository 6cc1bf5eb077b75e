package com.ralmeren.constants;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralmeren.base.BaseApplication;

import java.util.Locale;

/**
 * App-wide constants and the device facts the app reports (user agent, feedback mail).
 */
public class AppConstant {

    /**
     * Extra of the picture selector's result: the chosen picture paths. Same string as the one
     * PictureSelectorActivity reads and writes.
     */
    public static final String SELECTEDPICPATHS = "selectedPicPaths";

    /**
     * SharedPreferencesUtil key of a shared link waiting to be opened at the home page.
     */
    public static final String SHARECONTENT_S = "share_content";

    /**
     * User agent of the HTTP clients and the web views: a mobile browser agent followed by the
     * app's package and version.
     */
    public static String getUserAgent() {
        Context context = BaseApplication.getApplication();
        String app = context == null ? "" : " " + context.getPackageName() + "/" + getVersionName();
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                + ") AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36" + app;
    }

    /**
     * The versionName of the installed app, or "" when it cannot be read.
     */
    public static String getVersionName() {
        Context context = BaseApplication.getApplication();
        if (context == null) {
            return "";
        }
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
