/*
 * Formats byte counts and speeds as text in binary units, and also converts dp to pixels. The
 * three-argument getSpeedWithSize picks B, KB, MB or GB by size and adds a suffix; the shorter
 * overloads only fix that suffix and the unit shown for zero or negative input.
 */
package com.huawei.common.library.download.utils;

import android.content.Context;
import android.util.TypedValue;

import com.huawei.common.utils.EmptyHelper;

import java.text.DecimalFormat;

public class Unit {

    public static final double B = 1;
    public static final double KB = 1024;
    public static final double MB = 1024 * 1024;
    /**
     * Computed in int arithmetic as 1073741824, which still fits in an int before being widened to
     * double.
     */
    public static final double GB = 1024 * 1024 * 1024;


    public static String getSpeedWithSize(double current, String suffix, String defaultSuffix) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");//格式化小数
        String temp = ""; //返回的结果数据
        // Zero and negatives print "0.0 " plus defaultSuffix, e.g. "0.0 KB" from
        // getSpeedWithDefaultKB.
        if (current <= 0) {
            temp = "0.0 " + defaultSuffix;
        } else if (current < KB && current > 0) {
            // Each value is scaled by the largest unit it reaches and printed with one decimal,
            // e.g. 1536 gives "1.5 KB"; DecimalFormat uses the default locale, so the decimal mark
            // may be a comma.
            temp = decimalFormat.format(current);//字节
            temp += " B";
        } else if (current >= KB && current < MB)
            temp = decimalFormat.format(current / KB) + " KB";//千字节
        else if (current >= MB && current < GB)
            temp = decimalFormat.format(current / MB) + " MB";//兆字节
        else
            temp = decimalFormat.format(current / GB) + " GB";//千兆字节
        // The suffix follows the unit directly, so getSpeedWithSize(1536) gives "1.5 KB/s".
        if (EmptyHelper.isNotEmpty(suffix)) {
            temp += suffix;
        }
        return temp;
    }


    public static String getSpeedWithSize(double current, String suffix) {
        return getSpeedWithSize(current, suffix, "B");

    }


    public static String getSpeedWithSize(double current) {
        return getSpeedWithSize(current, "/s");

    }


    public static String getSpeedWithSizeDefault(double current) {
        return getSpeedWithSize(current, "");
    }

    public static String getSpeedWithDefaultKB(double current) {
        return getSpeedWithSize(current, "", "KB");
    }

    public static String getSpeedWithDefaultMB(double current) {
        return getSpeedWithSize(current, "", "MB");
    }

    public static String appendMB(double current) {
        String temp = "0.0";
        DecimalFormat decimalFormat = new DecimalFormat("0.0");//格式化小数
        // The value is printed unscaled, so the caller must already pass megabytes; getMB does
        // that division.
        temp = decimalFormat.format(current);
        temp += " MB";
        return temp;
    }

    public static int dipToPix(Context context, float dip) {
        // Converts using the display density, and the int cast truncates rather than rounds.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());

    }

    public static double getMB(double current) {
        return current / MB;
    }

}
