/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Every
 * public check goes through getActiveNetworkInfo, which turns a null context or a missing service
 * into null. Each check then reports false, or "" for the name, instead of failing when nothing is
 * known. Nothing is cached: the info is read fresh on each call.
 */
package com.huawei.common.utils.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class NetWorkUtils {
    private NetWorkUtils() {
    }

    /**
     * Returns null for a null context or when the system hands back no ConnectivityManager, and
     * callers treat that null as not connected.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNotConnect(Context context) {
        return !isNetworkConnected(context);
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Connection is checked before type, so a Wi-Fi network that is still connecting does not
        // count as Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * @return true on a connected mobile network of 3G speed or better
     */
    public static boolean isFastMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Only the listed 2G-class subtypes and UNKNOWN give false, and every other subtype counts
        // as fast. For example, NETWORK_TYPE_EDGE returns false, while NETWORK_TYPE_LTE is not
        // listed, falls to default and returns true.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }

    /**
     * @return "wifi", "mobile", or "" when not connected
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other connected types fall back to the system type name in lower case. Locale.US keeps
        // the result from changing with the device language, so "ETHERNET" always becomes
        // "ethernet".
        return info.getTypeName() == null ? "" : info.getTypeName().toLowerCase(java.util.Locale.US);
    }
}
