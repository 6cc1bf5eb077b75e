/*
 * Stores the audio auto-close timer in SharedPreferences: the chosen SchedulerOption as JSON, and
 * a close time in milliseconds. Each is kept under a key suffixed with the current user id. Every
 * method that takes a Context does nothing, or returns an empty or zero default, when it is null.
 * finishAudioSchedule clears both entries and then posts an RxBus event.
 * currentAudioRemainderMillisecond reads how much of the current track is left from ExoPlayback.
 */
package com.huawei.common.library.audio.widget

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.library.audio.playback.ExoPlayback
import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.toJsonString

object AudioTimerConfig {

    /**
     * Both keys are computed once, when the object initializes; a null environment or user id puts
     * the text "null" into the key.
     */
    private val spKey = "Audio_Close_Scheduler${CAppProxy.getEnvironment()?.userId}"
    private val closeTimeKey = "Audio_Close_Time${CAppProxy.getEnvironment()?.userId}"


    fun saveScheduler2Config(context: Context?, option: SchedulerOption) {
        context?.let {
            SharedPreferencesUtil.putString(it, spKey, option.toJsonString())
        }
    }

    fun getSchedulerConfig(context: Context?): String {
        var resultStr: String? = null
        context?.let {
            resultStr = SharedPreferencesUtil.getString(it, spKey)
        }
        // A null context, or a null result from SharedPreferencesUtil, yields an empty string.
        return resultStr ?: ""
    }

    fun isCloseAfterCurrentAudio(context: Context?): Boolean {
        var result = false
        context?.let {
            getSchedulerConfig(it).apply {
                // An empty string means no saved option, which gives false; malformed JSON also
                // leaves the result false.
                if (this.isNotEmpty()) {
                    try {
                        val schedulerOption = Gson().fromJson(this, SchedulerOption::class.java)
                        // True only when the saved option's position is INDEX_CURRENT_AUDIO_CLOSE.
                        result = schedulerOption.position == AudioTimerConfig.INDEX_CURRENT_AUDIO_CLOSE
                    } catch (e: JsonSyntaxException) {
                        // 配置格式错误时按未设置处理
                    }
                }
            }
        }
        return result
    }

    fun clearScheduleConfig(context: Context?) {
        context?.let {
            SharedPreferencesUtil.clear(it, spKey)
        }
    }

    fun saveAudioCloseTimeMillis(context: Context?, closeInTimeMillis: Long) {
        context?.let {
            SharedPreferencesUtil.putLong(it, closeTimeKey, closeInTimeMillis)
        }
    }

    fun readAudioCloseInTimeMillis(context: Context?): Long {
        return context?.let {
            SharedPreferencesUtil.getLong(it, closeTimeKey)
        } ?: 0L
    }

    fun clearAudioCloseTimeMillis(context: Context?) {
        context?.let {
            SharedPreferencesUtil.clear(it, closeTimeKey)
        }
    }

    fun currentAudioRemainderMillisecond(): Long {
        val duration = ExoPlayback.getInstance().duration
        // A negative duration gives 0. Otherwise, for example, duration 180000 and position 60000
        // gives 120000.
        if (duration < 0L) {
            return 0L
        }
        return duration - ExoPlayback.getInstance().currentStreamPosition
    }


    fun finishAudioSchedule(context: Context?) {
        context?.let {
            clearScheduleConfig(context)
            AudioTimerConfig.clearAudioCloseTimeMillis(context)
            // The event is sent only after both entries are cleared, so listeners that read the
            // config find it empty.
            CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_AUDIO_START_OR_STOP_ALARM))
        }
    }


    /**
     * 不关闭时的索引位置
     */
    const val INDEX_DEFAULT_CLOSE = 0

    /**
     * 十五分钟后音频播放时长到后关闭的索引
     */
    const val INDEX_15MIN_CLOSE = 1

    /**
     * 30分钟后音频播放时长到后关闭的索引
     */
    const val INDEX_30MIN_CLOSE = 2

    /**
     * 自定义时长到后关闭的索引
     */
    const val INDEX_CUSTOM_TIME_CLOSE = 3

    /**
     * 当前音频播放时到后关闭的索引
     */
    const val INDEX_CURRENT_AUDIO_CLOSE = 4


    /**
     * Interval in milliseconds, the same value as
     * AudioFloatingViewManager.PROGRESS_UPDATE_INTERNAL.
     */
    const val PROGRESS_UPDATE_INTERNAL = 1000L
}
