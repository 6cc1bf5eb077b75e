/*
 * Saves the audio playback speed through MMKVUtil and keeps the last value in memory. Each read
 * reloads it from storage and falls back to 1.0 when nothing is stored.
 */
package com.huawei.common.library.audio.util

import android.content.Context

import com.huawei.common.base.mmkv.MMKVUtil

object AudioSpeedManager {

    private const val AUDIO_SPEED = "audio_speed"

    private const val AUDIO_SPEED_SWITCH = "audio_speed_switch"

    private var speed = 1.0f


    fun savePlaySpeed(ctx: Context, speed: Float) {
        MMKVUtil.putValue(AUDIO_SPEED, speed)
        this.speed = speed
    }

    fun getPlaySpeed(ctx: Context): Float {
        speed = MMKVUtil.getFloat(AUDIO_SPEED, 1f)
        return speed
    }


    /**
     * 播放过程中倍速开关
     */
    fun getSpeedSwitch(ctx: Context): Boolean {
        return true
    }

    fun saveSpeedSwitch(ctx: Context, open: Boolean) {
    }
}
