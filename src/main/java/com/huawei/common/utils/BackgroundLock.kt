/*
 * Keeps the CPU and, when connected to Wi-Fi, the Wi-Fi radio awake after the app goes to the
 * background. backgroundLock and backgroundUnLock drive the four lock methods. These obtain locks
 * from LockHelper, store them in the two fields and release them later. Acquiring does nothing
 * when context is null, but releasing works on whatever lock is stored.
 */
package com.huawei.common.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.os.RemoteException

import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.utils.other.LogTools
import com.huawei.common.utils.other.NetWorkUtils

/**
 * 进入后台后
 * 用以继续后台操作
 */
class BackgroundLock(val context: Context?) {

    /**
     * Last wake lock obtained. It stays null until lockCPUInBack succeeds, and while it is null,
     * release is a no-op.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    var wifiLock: WifiManager.WifiLock? = null

    fun lockCPUInBack() {
        context?.let {
            // Returns early depending on the held state of the previously stored lock, before any
            // new lock is created.
            if (wakeLock?.isHeld.valueFalse()) return
            try {
                LockHelper.getWakeLock(it, "videoView")?.let { lock ->
                    wakeLock = lock
                    wakeLock?.acquire()
                    LogTools.i("BackgroundLock", "WakeLock.acquire")
                }
            } catch (e: RemoteException) {
                CAppProxy.environment.logE("BackgroundLock#lockCPUInBack: $e")
            }
        }
    }

    fun unLockCUPInBack() {
        try {
            // Releasing a lock that is not held throws a RuntimeException, which is caught and
            // logged below.
            wakeLock?.release()
            LogTools.i("BackgroundLock", "WakeLock.release")
        } catch (e: RemoteException) {
            CAppProxy.environment.logE("BackgroundLock#unLockCUPInBack: $e")
        } catch (e: RuntimeException) {
            CAppProxy.environment.logE("BackgroundLock#unLockCUPInBack: $e")
        }
    }

    fun lockWifiInBack() {
        context?.let {
            if (wifiLock?.isHeld.valueFalse()) return
            try {
                LockHelper.getWifiLock(it, "VideoView")?.let { lock ->
                    wifiLock = lock
                    wifiLock?.acquire()
                    LogTools.i("BackgroundLock", "wifiLock.acquire")
                }
            } catch (e: RemoteException) {
                CAppProxy.environment.logE("BackgroundLock#lockWifiInBack: $e")
            }
        }
    }

    fun unLockWifiInBack() {
        try {
            wifiLock?.release()
            LogTools.i("BackgroundLock", "wifiLock.release")
        } catch (e: RemoteException) {
            CAppProxy.environment.logE("BackgroundLock#unLockWifiInBack: $e")
        } catch (e: RuntimeException) {
            CAppProxy.environment.logE("BackgroundLock#unLockWifiInBack: $e")
        }
    }

    fun backgroundLock() {
        context?.let {
            lockCPUInBack()
            // The Wi-Fi lock is taken only when the current connection is Wi-Fi.
            if (NetWorkUtils.isConnectedWifi(it)) {
                lockWifiInBack()
            }
        }
    }

    fun backgroundUnLock() {
        unLockCUPInBack()
        unLockWifiInBack()
    }
}
