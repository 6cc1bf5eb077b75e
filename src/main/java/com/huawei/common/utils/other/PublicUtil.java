/*
 * Small helpers for views and device state: hiding the keyboard, pass-throughs to NetWorkUtils,
 * ViewUtil and StatusBarCompat, a tablet check, and null-to-empty string conversions.
 * hideSoftInput picks a view from the activity and hands it to hidenSoftInput, which asks the
 * InputMethodManager to hide the keyboard for that view's window. No state is kept between calls.
 */
package com.huawei.common.utils.other;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.huawei.common.utils.ViewUtil;
import com.huawei.common.utils.statusbar.StatusBarCompat;

/**
 * 通用小工具
 */
public class PublicUtil {
    private PublicUtil() {
    }

    /**
     * Hides the soft keyboard shown for the given view.
     */
    public static void hidenSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The keyboard is hidden by window token, so any view in the same window works; flag 0
        // asks for no special hide behaviour.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With no focused view the decor view is used instead, because it belongs to the same
        // window and carries its token.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hidenSoftInput(activity, view);
    }

    /**
     * Same result as NetWorkUtils.isNetworkConnected, so a null context gives false.
     */
    public static boolean isNetActive(Context context) {
        return NetWorkUtils.isNetworkConnected(context);
    }

    public static boolean isWifiActive(Context context) {
        return NetWorkUtils.isConnectedWifi(context);
    }

    public static boolean isAppOnForeground(Context context) {
        return ViewUtil.isAppOnForeground(context);
    }

    /**
     * The size bucket is masked out of screenLayout, and the constants run SMALL < NORMAL < LARGE
     * < XLARGE, so >= accepts LARGE and XLARGE. NORMAL, for example, gives false. Unlike the
     * network checks, the context is dereferenced directly here.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarCompat.getStatusBarHeight(context);
    }

    /**
     * @return the text, or "" for null
     */
    public static String checkString(String text) {
        return text == null ? "" : text;
    }

    /**
     * @return the object's text, or "" for null
     */
    public static String getStringNotNull(Object value) {
        // Uses toString, so the Integer 5 gives "5".
        return value == null ? "" : value.toString();
    }
}
