/*
 * Parses number text leniently, returning a fallback value instead of throwing when the text is
 * null or malformed.
 */
package com.ralmeren.utils.other;

/**
 *@describe 数字操作
 *
 */

public final class NumberHelper {
    //解析失败时返回 defaultValue
    public static int parseInt(String intText, int defaultValue) {
        if (intText == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(intText);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String intText) {
        // With no default given, -1 is returned on null or unparsable text.
        return parseInt(intText, -1);
    }

    public static double parseDouble(String str) {
        if (str == null) {
            return 0.0;
        }
        if (str.isEmpty()) {
            return 0.0;
        }
        // Null, empty and the literal "null" in any letter case all give 0.0 without attempting a
        // parse.
        if (str.equalsIgnoreCase("null")) {
            return 0.0;
        }
        double result = 0;
        try {
            // If parsing fails, result keeps its initial 0, so bad text also gives 0.0.
            result = Double.parseDouble(str);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public static float parseFloat(String intText) {
        if (intText == null) {
            return 0;
        }
        try {
            // Null and unparsable text both give 0 here, with no caller-chosen default.
            return Float.parseFloat(intText);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLong(String numberText, long defaultValue) {
        if (numberText == null) {
            return defaultValue;
        }
        try {
            // Whole-number text is parsed exactly first, and only text Long rejects falls through
            // to the double route.
            return Long.parseLong(numberText);
        } catch (NumberFormatException ignored) {
        }
        try {
            // Decimal or exponent text is rounded. For example, "12.6" gives 13 and "1e3" gives
            // 1000. Text beyond the long range, such as "9999999999999999999", parses as a double
            // and Math.round clamps it to Long.MAX_VALUE.
            return Math.round(Double.parseDouble(numberText));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(Long number, long defaultValue) {
        // A null boxed value gives the default; otherwise the value is unboxed.
        if (number == null) {
            return defaultValue;
        }
        return number.longValue();
    }

}
