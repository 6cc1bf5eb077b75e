package com.huawei.common.library.videoplayer.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.util.Util
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.utils.other.SharedPreferencesUtil

/**
 * Helpers of the video player: activity lookup, full-screen system bars, content type, network
 * type and the background-play settings.
 */
object VideoUtils {
    private const val KEY_BACKGROUND_PLAY = "isAllowBackgroundVideoPlay"
    private const val KEY_BACKGROUND_ALERT = "isBackgroundPlayerAlertShowed"

    /**
     * Whether a playing video may go on playing when the app goes to the background (on unless
     * the setting was turned off).
     */
    fun readSettingBackgroundVideoPlay(): Boolean =
        SharedPreferencesUtil.getBoolean(CAppProxy.application, KEY_BACKGROUND_PLAY, true)

    fun saveBackgroundPlayerAlert(showed: Boolean) {
        SharedPreferencesUtil.putBoolean(CAppProxy.application, KEY_BACKGROUND_ALERT, showed)
    }

    fun isBackgroundPlayerAlertAlreadyShowed(): Boolean =
        SharedPreferencesUtil.getBoolean(CAppProxy.application, KEY_BACKGROUND_ALERT, false)

    /**
     * The activity the context belongs to, or the context itself when it wraps none.
     */
    fun getActivityContext(context: Context?): Context? {
        context ?: return null
        return findActivity(context) ?: context
    }

    /**
     * The activity behind the context; throws when the context belongs to none.
     */
    fun scanForActivity(context: Context): Activity =
        findActivity(context) ?: throw IllegalStateException("no activity for $context")

    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }

    /**
     * C.TYPE_HLS / TYPE_DASH / TYPE_SS / TYPE_OTHER from the url's file name.
     */
    fun inferContentType(url: String?): Int = Util.inferContentType(url ?: "")

    fun showSupportActionBar(context: Context?, actionBar: Boolean, statusBar: Boolean) {
        val activity = findActivity(context) ?: return
        if (actionBar) {
            (activity as? AppCompatActivity)?.supportActionBar?.show()
        }
        if (statusBar) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun hideSupportActionBar(context: Context?, actionBar: Boolean, statusBar: Boolean) {
        val activity = findActivity(context) ?: return
        if (actionBar) {
            (activity as? AppCompatActivity)?.supportActionBar?.apply {
                setShowHideAnimationEnabled(false)
                hide()
            }
        }
        if (statusBar) {
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * Puts back the system UI visibility saved before hideNavKey.
     */
    fun showNavKey(context: Context?, systemUiVisibility: Int) {
        findActivity(context)?.window?.decorView?.systemUiVisibility = systemUiVisibility
    }

    fun hideNavKey(context: Context?) {
        findActivity(context)?.window?.decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    fun isConnectedWifi(context: Context): Boolean =
        hasTransport(context, NetworkCapabilities.TRANSPORT_WIFI)

    fun isConnectedMobile(context: Context): Boolean =
        hasTransport(context, NetworkCapabilities.TRANSPORT_CELLULAR)

    private fun hasTransport(context: Context, transport: Int): Boolean {
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
                as? ConnectivityManager ?: return false
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return capabilities.hasTransport(transport)
    }
}
