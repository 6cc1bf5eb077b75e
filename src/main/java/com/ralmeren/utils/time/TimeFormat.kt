/*
 * Turns a duration given in minutes, as a string, into text of hours, minutes and seconds.
 * formatUseTime builds a styled SpannableStringBuilder, with numbers at normal size and unit
 * labels at 0.7 size, both in one color. formatUseTimeNormal uses the same arithmetic but returns
 * a plain string. In both, parts that truncate to zero are left out, and the result falls back to
 * "0" plus the seconds unit. A non-numeric string makes toFloat throw NumberFormatException.
 */
package com.ralmeren.utils.time

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

import androidx.core.content.ContextCompat

import com.huawei.common.utils.EmptyHelper
import com.ralmeren.baselibrary.R

object TimeFormat {


    fun formatUseTime(userTime: String?, context: Context): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        // 时长化成秒计算
        if (EmptyHelper.isEmptyOrNull(userTime)) {
            spanTimeSecond("0", context, ssb)
        } else {
            // Minutes are turned into seconds, e.g. "90.5" gives 5430s, so hour 1.508→1, minute
            // (5430 % 3600) / 60 = 30.5→30, second 5430 % 60 = 30.
            val timeSecond = userTime?.toFloat()?.times(60)
            val hour = timeSecond?.div(3600)
            val minute = timeSecond?.rem(3600)?.div(60)
            val second = timeSecond?.rem(60)
            // Zero parts are skipped, so "60" gives 3600s and shows only "1" with the hour unit.
            if (hour != null && hour.toInt() != 0) {
                spanTimeHour(hour.toInt().toString(), context, ssb)
            }
            if (minute != null && minute.toInt() != 0) {
                spanTimeMin(minute.toInt().toString(), context, ssb)
            }
            if (second != null && second.toInt() != 0) {
                spanTimeSecond(second.toInt().toString(), context, ssb)
            }
        }
        // This covers inputs whose parts all truncate to zero, e.g. "0.01" gives 0.6s, which
        // becomes second 0 and nothing else.
        if (ssb.isEmpty()) {
            spanTimeSecond("0", context, ssb)
        }
        return ssb
    }

    private fun spanTimeSecond(time: String, context: Context, ssb: SpannableStringBuilder) {
        spanTimeValue(time, ssb, context)
        val unit = context.resources.getString(R.string.exam_time_new_s)
        spanTimeUnit(unit, ssb, context)
    }

    private fun spanTimeMin(time: String, context: Context, ssb: SpannableStringBuilder) {
        spanTimeValue(time, ssb, context)
        val unit = context.resources.getString(R.string.exam_time_new_m)
        spanTimeUnit(unit, ssb, context)
    }

    private fun spanTimeHour(time: String, context: Context, ssb: SpannableStringBuilder) {
        spanTimeValue(time, ssb, context)
        val unit = context.resources.getString(R.string.exam_time_new_h)
        spanTimeUnit(unit, ssb, context)
    }

    /**
     * Appends a unit label tinted in the same color as the number but shrunk to 0.7 of the text
     * size.
     */
    private fun spanTimeUnit(
        unit: String,
        builder: SpannableStringBuilder,
        context: Context
    ) {
        // The start index is read before appending, so the spans cover only the new text.
        val index = builder.length
        builder.append(unit)
        val unitColorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.x23a3f5))
        val unitSized = RelativeSizeSpan(0.7f)
        builder.setSpan(
            unitColorSpan,
            index,
            index + unit.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            unitSized,
            index,
            index + unit.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Appends the numeric part at full size (1.0) in the highlight color.
     */
    private fun spanTimeValue(
        time: String,
        builder: SpannableStringBuilder,
        context: Context
    ) {
        val index = builder.length
        builder.append(time)
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.x23a3f5))
        val sized = RelativeSizeSpan(1.0f)
        builder.setSpan(colorSpan, index, index + time.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(sized, index, index + time.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Produces the same text as formatUseTime, unit strings included, but with no styling.
     */
    fun formatUseTimeNormal(userTime: String?, context: Context): String {
        val msg: String
        // 时长化成秒计算
        val unitS = context.resources.getString(R.string.exam_time_new_s)
        val unitM = context.resources.getString(R.string.exam_time_new_m)
        val unitH = context.resources.getString(R.string.exam_time_new_h)
        if (EmptyHelper.isEmptyOrNull(userTime)) {
            msg = "0" + unitS
        } else {
            val timeSecond = userTime?.toFloat()?.times(60)
            val hour = timeSecond?.div(3600)
            val minute = timeSecond?.rem(3600)?.div(60)
            val second = timeSecond?.rem(60)

            var strTime = ""

            if (hour != null && hour.toInt() != 0) {
                strTime += hour.toInt().toString() + unitH
            }
            if (minute != null && minute.toInt() != 0) {
                strTime += minute.toInt().toString() + unitM
            }
            if (second != null && second.toInt() != 0) {
                strTime += second.toInt().toString() + unitS
            }
            // Falls back to zero seconds when every part truncated to zero.
            msg = if (strTime.isEmpty()) {
                "0$unitS"
            } else {
                strTime
            }
        }
        return msg
    }
}
