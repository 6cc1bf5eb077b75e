/*
 * Turns stored "yyyy-MM-dd HH:mm:ss" timestamps into short labels relative to now.
 * formatAssertTimeString parses the string in the device's default time zone and passes the Date
 * to getRelativeTimeOfLocal. That method tries just-now, today, yesterday, within-the-week and
 * full-date formats in that order, and the first match wins. Day comparisons go through
 * clearDayTime, which zeroes a Calendar's time of day.
 */
package com.huawei.common.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.huawei.common.base.R;
import com.huawei.common.utils.other.Language;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    private static final String EVALUATION_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";


    /**
     * format string time relative to the current time
     */
    public static CharSequence formatAssertTimeString(String evaluationTime, Context context, long currentTime) {

        if (EmptyHelper.isEmpty(evaluationTime)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(EVALUATION_TIME_FORMAT, Locale.getDefault());

        sdf.setTimeZone(TimeZone.getDefault());

        Date date;
        try {

            // If parsing fails, the ParseException path logs the raw input and returns it as the
            // label.
            date = sdf.parse(evaluationTime);
            if (date == null) return evaluationTime;

            return getRelativeTimeOfLocal(context, date, currentTime);
        } catch (ParseException e) {
            Log.e("formatAssertTimeString", "evaluationTime:" + evaluationTime);
            return evaluationTime;
        }
    }

    /**
     * Shows "just now", today's time, yesterday, the weekday within the last week, or the full date and time
     */
    public static CharSequence getRelativeTimeOfLocal(Context context, java.util.Date date, long currentTime) {
        long when = date.getTime();

        long dist = currentTime - when;

        // Also true for any future time, since dist is then negative, so future dates always read
        // as "just now".
        if (dist < DateUtils.SECOND_IN_MILLIS) {
            return context.getString(com.huawei.common.base.R.string.message_time_just_now);
        }
        // The day checks use the device clock through DateUtils and Calendar, not currentTime;
        // currentTime only feeds the just-now test.
        if (isToday(when)) {
            return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
        } else if (isYesterday(date)) {
            String time = DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
            return context.getString(com.huawei.common.base.R.string.message_time_yesterday, time);
        } else if (isLastWeek(date)) {
            if (Language.isZHLanguage()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("E HH:mm", Locale.CHINA);
                DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
                // setShortWeekdays indexes by Calendar.SUNDAY (1) through SATURDAY (7), so element
                // 0 of the array is not used for any weekday.
                dateFormatSymbols.setShortWeekdays(context.getResources().getStringArray(R.array.message_custom_week));
                dateFormat.setDateFormatSymbols(dateFormatSymbols);
                return dateFormat.format(date);
            } else {
                return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
            }
        } else {
            // Older dates use a fixed English-locale year-month-day hours:minutes pattern, the
            // same in every language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                    Locale.ENGLISH);
            return dateFormat.format(date);
        }
    }

    public static boolean isToday(long time) {
        return DateUtils.isToday(time);
    }

    private static boolean isYesterday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        clearDayTime(calendar);
        long yesterdayTime = calendar.getTimeInMillis();
        calendar.setTime(date);
        clearDayTime(calendar);
        long dateTime = calendar.getTimeInMillis();

        return yesterdayTime == dateTime;
    }

    /**
     * True when the date's calendar day is after the day seven days ago, i.e. today through six
     * days back.
     */
    private static boolean isLastWeek(Date date) {
        Calendar dateCalendar = Calendar.getInstance();

        dateCalendar.add(Calendar.DATE, -7);
        clearDayTime(dateCalendar);

        long weekAgoTime = dateCalendar.getTimeInMillis();
        dateCalendar.setTime(date);
        clearDayTime(dateCalendar);
        long dateTime = dateCalendar.getTimeInMillis();

        return dateTime > weekAgoTime;
    }

    /**
     * Mutates the given Calendar in place; its date fields and time zone are kept.
     */
    public static void clearDayTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
