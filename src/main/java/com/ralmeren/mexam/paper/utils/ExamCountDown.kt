/*
 * Keeps one running countdown per exam result id in a synchronized registry, so callers using the
 * same id share one timer. init builds the timer, which the constructor's init block starts at
 * once, and stores it only when its duration is positive. getInstance looks the timer up and
 * throws if init never stored it. Each tick hands the remaining time, as minutes and seconds, to
 * the listener, and finishing notifies it and then removes the entry through clear.
 */
package com.ralmeren.mexam.paper.utils

import android.os.CountDownTimer

import com.huawei.common.utils.other.LogTools

import java.util.LinkedHashMap

class ExamCountDown private constructor(millisInFuture: Long, countDownInterval: Long, var mExamResultId: String) :
    CountDownTimer(millisInFuture, countDownInterval) {

    interface OnProgressListener {
        fun onFinish()

        fun onTick(strTime: String)
    }

    companion object {
        const val TAG = "ExamCountDown"

        private val instances: MutableMap<String, ExamCountDown> = LinkedHashMap()

        @Synchronized
        fun init(examResultId: String, millisInFuture: Long, countDownInterval: Long) {
            LogTools.i(TAG, "[init]examResultId:$examResultId")
            // A repeated init for a stored id returns early, keeping the first timer and its
            // remaining time.
            if (instances[examResultId] != null) {
                return
            }
            val down = ExamCountDown(millisInFuture, countDownInterval, examResultId)
            if (millisInFuture > 0) {
                instances[examResultId] = down
            }
        }

        @Synchronized
        fun getInstance(examResultId: String): ExamCountDown {
            LogTools.i(TAG, "[getInstance]examResultId:$examResultId,")
            return instances[examResultId]
                ?: throw IllegalArgumentException("please call init first!")
        }

        @Synchronized
        fun clear(examResultId: String) {
            LogTools.i(TAG, "[clear]examId:$examResultId,")
            if (instances.containsKey(examResultId)) {
                val down = instances[examResultId]
                down?.cancel()
                instances.remove(examResultId)
                LogTools.i(TAG, "[clear]remove:$examResultId,")
            }
        }

        /**
         * Truncates to whole seconds and never wraps minutes into hours: 125400 ms gives 125 s,
         * "02:05", and 3600000 ms gives "60:00".
         */
        fun formatLastTimeMinute(millisUntilFinished: Long): String {
            val totalSeconds = millisUntilFinished / 1000
            val minute = totalSeconds / 60
            val second = totalSeconds % 60
            val minuteText = String.format("%02d", minute.toInt())
            val secondText = String.format("%02d", second.toInt())
            return "$minuteText:$secondText"
        }
    }

    init {
        LogTools.i(TAG, "[ExamCountDown]examResultId:$mExamResultId ")
        this.start()
    }

    /**
     * Ticks that arrive while no listener is set are dropped.
     */
    var onProgressListener: OnProgressListener? = null
    override fun onFinish() {
        onProgressListener?.onFinish()
        clear(mExamResultId)
    }

    override fun onTick(millisUntilFinished: Long) {
        onProgressListener?.onTick(formatLastTimeMinute(millisUntilFinished))
    }
}
