/*
 * Keeps one Context and one boolean flag in static fields for the whole process; an initial
 * overload sets them and the getters read them back. getContext returns null until an initial
 * overload has run, and the flag stays false until the two-argument overload sets it.
 */
package com.huawei.common.utils;

import android.content.Context;

/**
 * 全局变量方式的ApplicationContext-使用单例模式访问Application Context
 */
@SuppressWarnings("all")
public class ApplicationContextHolder {
    private static Context mApplicationContext;

    private static boolean isRalmeRen;

    /**
     * Leaves isRalmeRen unchanged; only the two-argument overload sets it.
     */
    public static void initial(Context context) {
        mApplicationContext = context;
    }

    public static void initial(Context context, boolean isRalmeRen) {
        mApplicationContext = context;
        ApplicationContextHolder.isRalmeRen = isRalmeRen;
    }

    public static Context getContext() {
        return mApplicationContext;
    }

    public static boolean isIsRalmeRen() {
        return isRalmeRen;
    }

}
