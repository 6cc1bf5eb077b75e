/*
 * Stores playback speed and a speed on/off switch in shared preferences, read and written per
 * Context through SharedPreferencesUtil.
 */
package com.huawei.common.library.videoplayer.utils

import android.content.Context

import com.huawei.common.utils.other.SharedPreferencesUtil

object VideoSpeedManager {

    private const val VIDEO_SPEED = "video_speed"

    private const val VIDEO_SPEED_SWITCH = "video_speed_switch"

    /**
     * Returns 1.0f, normal speed, until a speed has been saved.
     */
    fun getPlaySpeed(ctx: Context): Float {
        return SharedPreferencesUtil.getFloat(ctx, VIDEO_SPEED, 1.0f)
    }

    fun savePlaySpeed(ctx: Context, speed: Float) {
        SharedPreferencesUtil.putFloat(ctx, VIDEO_SPEED, speed)
    }

    /**
     * Reports the switch as on until a value has been saved.
     */
    fun getSpeedSwitch(ctx: Context): Boolean {
        return SharedPreferencesUtil.getBoolean(ctx, VIDEO_SPEED_SWITCH, true)
    }

    fun saveSpeedSwitch(ctx: Context, open: Boolean) {
        SharedPreferencesUtil.putBoolean(ctx, VIDEO_SPEED_SWITCH, open)
    }

}
