package com.huawei.common.utils;

import android.content.Context;

import com.huawei.common.utils.other.Language;

/**
 * 字符串工具
 */
public class StringUtils {
    private StringUtils() {
    }

    /**
     * @return the tab title followed by the count, e.g. "Course(3)"; without a count only the
     * title
     */
    public static String getTabTitle(Context context, int titleRes, Object num) {
        String title = context.getString(titleRes);
        if (num == null) {
            return title;
        }
        return title + "(" + num + ")";
    }

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * @return the Chinese text under a Chinese locale, otherwise the English one
     */
    public static String getTitleByLan(String zh, String en) {
        return Language.isZHLanguage() ? zh : en;
    }
}
