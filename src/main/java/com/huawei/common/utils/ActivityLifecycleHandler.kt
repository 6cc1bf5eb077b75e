/*
 * Watches activity callbacks to tell when the app goes to the foreground or background, and
 * notifies the audio floating view and ExoVideoManager of it. The started and stopped callbacks
 * keep a running count, and checkAppForeBackGround compares it with the previous count. The
 * resumed callback keeps the current activity and its class name.
 */
package com.huawei.common.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.huawei.common.library.audio.widget.AudioFloatingViewManager
import com.huawei.common.library.videoplayer.manager.ExoVideoManager

/**
 * 用于管理Activity的生命周期
 */
object ActivityLifecycleHandler : Application.ActivityLifecycleCallbacks {
    const val TAG = "Lifecycle"
    private const val NAME = "LifecycleCallbacks"
    private var activityCount = 0
    private var lastActivityCount = 0

    /**
     * 当前Activity，可能为null
     */
    var curActivity: AppCompatActivity? = null

    /**
     * 标识整个App是前台还是后台
     */
    fun appOnForeground(): Boolean {
        return activityCount > 0
    }

    private var currentActivityName:String = ""

    fun foregroundActivityName(): String {
        return currentActivityName
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {
        if (activity is AppCompatActivity) {
            curActivity = activity
        }
        // Stored for every activity, unlike curActivity, which only keeps AppCompatActivity
        // instances.
        currentActivityName = activity.componentName.className
        Log.i(TAG, "$NAME[onActivityResumed:]$activityCount, currentActivityName: $currentActivityName")
        AudioFloatingViewManager.onActivityVisible(currentActivityName)
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared on any pause, so curActivity is null between one activity pausing and the next
        // resuming.
        curActivity = null
    }

    override fun onActivityStopped(activity: Activity) {
        Log.i("onStop", "onActivityStopped")
        activityCount--
        Log.i(TAG, "$NAME[onActivityStopped:]$activityCount，" +
                " currentActivityName: ${activity.componentName.className}")
        checkAppForeBackGround()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityStarted(activity: Activity) {
        activityCount++
        Log.i(TAG, "$NAME[onActivityStarted:]$activityCount, " +
                "currentActivityName: ${activity.componentName.className}")
        checkAppForeBackGround()
    }

    /**
     * 检测是否进入前后台，然后进行回调
     */
    private fun checkAppForeBackGround() {
        // Foreground fires only on a 0 to 1 change. Example: A starts (0→1, foreground), B starts
        // (1→2), A stops (2→1), then B stops (1→0, background and the name is cleared). Switching
        // activities fires neither.
        if (lastActivityCount == 0 && activityCount == 1) {
            AudioFloatingViewManager.onAppForeground()
            ExoVideoManager.getInstance().onAppForeground()
        } else if (activityCount == 0) {
            AudioFloatingViewManager.onAppBackground()
            ExoVideoManager.getInstance().onAppBackground()
            currentActivityName = ""
        }
        lastActivityCount = activityCount
    }
}
