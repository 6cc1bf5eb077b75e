package com.ralmeren.module.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralmeren.utils.common.UrlUtil;

/**
 * Opens links outside the app, in the browser.
 */
public class BrowserUtil {
    private static final String TAG = "BrowserUtil";

    /**
     * A link met in the app's pages; a path without a host is on the API host.
     */
    public static void open(Context context, String url) {
        openUrlInSystemBrowser(context, UrlUtil.appendImageUrlHost(url));
    }

    public static void openUrlInSystemBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no browser for " + url, e);
        }
    }

    /**
     * Timed exams of a course run in the browser, at the unit's web address.
     */
    public static void openExamInBrowser(Context context, String url) {
        open(context, url);
    }
}
