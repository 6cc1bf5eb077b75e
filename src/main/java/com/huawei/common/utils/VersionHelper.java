package com.huawei.common.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public class VersionHelper {
    private VersionHelper() {
    }

    /**
     * @return true when the status bar can be made translucent (Android 4.4 and later), so the
     * top bar draws under it
     */
    public static boolean isOpenStatusTranslate() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
