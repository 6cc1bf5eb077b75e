/*
 * Formats byte counts and speeds into readable strings using binary units, and also provides
 * dip-to-pixel and MB conversion helpers.
 */
package com.ralmeren.module.download.utils;

import android.content.Context;
import android.util.TypedValue;

import com.huawei.common.utils.EmptyHelper;

import java.text.DecimalFormat;

public class Unit {
    public static final double B = 1.0;
    public static final double KB = 1024.0;
    public static final double MB = 1024.0 * 1024.0;
    public static final double GB = 1024.0 * 1024.0 * 1024.0;

    /**
     * Picks the largest unit the value reaches and shows one decimal: 1023 gives 1023.0 B, 1536
     * gives 1.5 KB, and anything from 1 GB upward stays in GB. Zero or negative gives 0.0 followed
     * by defaultUnit. The append text is added in every case, so getSpeedWithSize(0) returns 0.0
     * B/s.
     */
    public static String getSpeedWithSize(double speed, String append, String defaultUnit) {
        // DecimalFormat uses the default locale's symbols, so the decimal separator can be a
        // comma.
        DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");
        String speedWithUnit;
        if (speed <= 0) {
            speedWithUnit = "0.0 " + defaultUnit;
        } else if (speed < KB && speed > 0) {
            speedWithUnit = DECIMAL_FORMAT.format(speed) + " B";
        } else if (speed < MB) {
            speedWithUnit = DECIMAL_FORMAT.format(speed / KB) + " KB";
        } else if (speed < GB) {
            speedWithUnit = DECIMAL_FORMAT.format(speed / MB) + " MB";
        } else {
            speedWithUnit = DECIMAL_FORMAT.format(speed / GB) + " GB";
        }
        if (EmptyHelper.isNotEmpty(append)) {
            speedWithUnit = speedWithUnit.concat(append);
        }
        return speedWithUnit;
    }

    public static String getSpeedWithSize(double speed, String append) {
        return getSpeedWithSize(speed, append, "B");
    }

    public static String getSpeedWithSize(double speed) {
        return getSpeedWithSize(speed, "/s");
    }

    public static String getSpeedWithSizeDefault(double speed) {
        return getSpeedWithSize(speed, "");
    }

    public static String getSpeedWithDefaultKB(double speed) {
        return getSpeedWithSize(speed, "", "KB");
    }

    public static String getSpeedWithDefaultMB(double speed) {
        return getSpeedWithSize(speed, "", "MB");
    }

    /**
     * Expects a value already in MB, such as the result of getMB; it does not convert.
     */
    public static String appendMB(double total) {
        DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");
        return DECIMAL_FORMAT.format(total) + " MB";
    }

    /**
     * The cast truncates the fraction, so 1.5 dip at density 1.0 gives 1 pixel.
     */
    public static int dipToPix(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static double getMB(double total) {
        return total / MB;
    }
}
