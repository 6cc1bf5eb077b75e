/*
 * Wraps one schedule date string and derives display values from it: the day of month, whether it
 * is today, and a weekday label that is computed once and cached. It also carries per-day state,
 * whether a course falls on that day and its sign-in summary, which generaSignRecordWithSchedule
 * fills from that day's schedules.
 */
package org.soltenex.mobile.model.data.course

import android.content.Context
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.utils.base.DateUtil
import java.io.Serializable
import java.util.Calendar

class ScheduleCalendar(val scheduleDate: String) : Serializable {
    val day: String
        get() {
            // Parses the date string through DateUtil and returns the day of month without
            // padding, so the 5th gives "5".
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTime(DateUtil.formatLocalStringYMDToLocalDate(scheduleDate))
            return calendar.get(Calendar.DATE).toString()
        }

    /**
     * 是否就是今天
     */
    val isToday: Boolean
        get() = DateUtil.isToday(scheduleDate)

    /**
     * A null value here means not yet computed, so a null result from DateUtil is computed again
     * on the next call.
     */
    private var formatWeekOfDay: String? = null

    fun formatWeekOfDay(context: Context): String? {
        var weekOfDayText = formatWeekOfDay
        if (weekOfDayText != null) {
            return weekOfDayText
        }
        weekOfDayText = DateUtil.formatLocalStringToCustomerWeek(context,
            scheduleDate)
        formatWeekOfDay = weekOfDayText
        return weekOfDayText
    }

    /**
     * 是否有课程
     */
    var hasCourse: Boolean = false

    /**
     * 这一天的签到数据
     */
    var signOneDayRecord: SignOneDayRecord? = null

    /**
     * Replaces any earlier record, and a null list is passed on unchanged.
     */
    fun generaSignRecordWithSchedule(schedules: List<ClassDetail.Schedule>?) {
        signOneDayRecord =
            SignOneDayRecord.calcSignInfoWithOnDaySchedules(schedules)
    }
}
