/*
 * Every logging method here has an empty body, so calls made directly or through Logger are
 * accepted and discarded. The two-argument error forwards with an empty message.
 */
package com.ralmeren.utils.logger;

/**
 * Utility to log messages for debugging purposes.
 */
class LogUtil {
    public static void debug(String tag, String message) {
    }

    public static void warn(String tag, String message) {
    }

    public static void error(String tag, Throwable throwable) {
        error(tag, "", throwable);
    }

    public static void error(String tag, String message) {

    }

    public static void error(String tag, String message, Throwable throwable) {

    }
}
