/*
 * Creates wake and Wi-Fi locks from the application context's system services without acquiring
 * them, and returns null if a service is unavailable.
 */
package com.huawei.common.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager

object LockHelper {

    /**
     * By default this is a partial wake lock that keeps the CPU running, plus ON_AFTER_RELEASE.
     */
    fun getWakeLock(ctx: Context, tag: String, levelAndFlags:Int = PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE): PowerManager.WakeLock? {
        val pm = ctx.applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
        return pm?.newWakeLock(levelAndFlags, tag)
    }

    /**
     * The default type is high-performance Wi-Fi mode.
     */
    fun getWifiLock(ctx: Context, tag: String, type:Int = WifiManager.WIFI_MODE_FULL_HIGH_PERF): WifiManager.WifiLock? {
        val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        return wm?.createWifiLock(type, tag)
    }
}
