/*
 * Version checks for status-bar and shared-view-transition features, keyed on API level.
 */
package com.ralmeren.utils.statusbar;

import android.os.Build;

import com.huawei.common.utils.statusbar.PhoneSystemCompat;

public class SdkVersionUtil {
    public static boolean supportShareViewTransition() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportLightStatusBar() {
        // MIUI devices count as supporting a light status bar even below API 23.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                || PhoneSystemCompat.isMIUI();

    }
}
