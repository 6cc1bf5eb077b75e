package com.huawei.common.utils.statusbar;

import android.os.Build;

/**
 * 手机系统识别
 */
public class PhoneSystemCompat {
    private PhoneSystemCompat() {
    }

    /**
     * @return true on a Xiaomi MIUI system
     */
    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
