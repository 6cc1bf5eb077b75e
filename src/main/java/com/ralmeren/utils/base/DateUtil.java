/*
 * Converts date-time strings, mostly UTC text shaped like yyyy-MM-dd'T'HH:mm:ss with an optional
 * trailing Z and optional milliseconds, into Date values or into strings in the device's default
 * time zone, and tests dates against the current moment. Most public formatters pick a parse
 * pattern from the input's shape and hand it to the private helpers formatUTCStringToDate and
 * formatUTCStringToLocalString, which parse in UTC and format in TimeZone.getDefault(). Each call
 * builds its own SimpleDateFormat instances, so no formatter state is shared between calls. Parse
 * failures are caught and turned into null, an empty string, false or the input itself.
 */
package com.ralmeren.utils.base;

import android.content.Context;
import android.util.Log;

import com.google.gson.internal.bind.util.ISO8601Utils;
import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.baselibrary.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    /**
     * Returned by getEnrollmentDateFlag when now lies between start and end, and also when either
     * date is missing or does not parse.
     */
    private static final int FLAG_COURSE_NORMAL = 0x00;
    /**
     * 报名未开始
     */
    public static final int FLAG_COURSE_NOT_START = 0x01;
    /**
     * 报名已截止
     */
    public static final int FLAG_COURSE_END = 0x02;

    /**
     * 获取当前时间，格式为 2013-12-04T02:57:30.568Z
     *
     * @return
     */
    public static String getCurrentTimeStamp() {
        // With the second argument true, Gson's ISO8601Utils writes the instant in UTC with
        // milliseconds, so the result ends in Z whatever the device zone is.
        Date now = new Date();
        return ISO8601Utils.format(now, true);
    }

    /**
     * 将 UTC 时间转换为 UTC 时区的 Date 类型
     *
     * @param str(utcTime)
     * @return date
     */
    public static Date getUTCDate(String str) {
        if (EmptyHelper.isEmpty(str)) {
            return null;
        }
        Date date = null;
        // The quoted 'Z' in the other pattern is matched as a plain letter, so the zone always
        // comes from the UTC zone set below and both shapes are read as UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        if (str.contains("Z")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        }
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // A string carrying milliseconds, such as the output of getCurrentTimeStamp, does not
            // match the 'Z' pattern at the '.' and ends up in the catch, which leaves date null.
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 统一edX时间格式：转成默认格式：yyyy-MM-dd
     *
     * @param str(utcTime)
     * @return date
     */
    public static String DateString2formatStringedx(String str) {
        if (EmptyHelper.isEmpty(str)) {
            return "";
        }
        String dateFormat;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        if (str.contains("Z")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        }
        // Parsing in UTC and formatting in the default zone is what moves the calendar day:
        // "2016-09-01T20:00:00Z" on a UTC+8 device gives "2016-09-02".
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = sdf.parse(str);
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getDefault());
            dateFormat = date != null ? sdf.format(date.getTime()) : "";
        } catch (ParseException e) {
            e.printStackTrace();
            dateFormat = "";
        }
        return dateFormat == null ? "" : dateFormat;
    }

    /**
     * From UTCString to UTCDate
     *
     * @param utcFormat like "yyyy-MM-dd'T'HH:mm:ss.SSS" which is same format with utcString
     * @param utcString like "2016-09-02T01:50:00.000"
     * @return
     */
    private static Date formatUTCStringToDate(SimpleDateFormat utcFormat, String utcString) {
        // Sets the zone on the caller's formatter in place; every caller in this class passes a
        // freshly built instance, so no other formatter is affected.
        if (EmptyHelper.isEmpty(utcString)) {
            return null;
        }
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return utcFormat.parse(utcString);
        } catch (ParseException e) {
            // The log line carries both the input and the pattern, since a pattern and input that
            // disagree is the usual cause of failure here.
            Log.e("UTCStringToUTCDate", "utcTime:"+utcString+",utcFormat:"+utcFormat.toPattern());
            return null;
        }
    }

    /**
     * From UTCString to UTCDate
     *
     * @param utcFormatPattern like "yyyy-MM-dd'T'HH:mm:ss.SSS" which is same format with utcString
     * @param utcString like "2016-09-02T01:50:00.000"
     * @return
     */
    private static Date formatUTCStringToDate(String utcFormatPattern, String utcString) {
        if (EmptyHelper.isEmpty(utcString)) {
            return null;
        }
        SimpleDateFormat utcFormat = new SimpleDateFormat(utcFormatPattern);
        // Appending the quoted Z lets one base pattern serve both shapes:
        // "yyyy-MM-dd'T'HH:mm:ss.SSS" with "2016-09-02T01:50:00.000Z" becomes
        // "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
        if (utcString.contains("Z")) {
            utcFormat = new SimpleDateFormat(utcFormatPattern+"'Z'");
        }
        return formatUTCStringToDate(utcFormat, utcString);
    }

    /**
     * From "2016-09-02T01:50:00.000Z" to UTCDate in edX
     *
     * @param evaluationTime like "2016-09-02T01:50:00.000Z" format should be "yyyy-MM-dd'T'HH:mm:ss.SSS"
     * @return
     */
    public static Date formatEdxScheduleToDate(String evaluationTime) {
        // The input must carry milliseconds; "2016-09-02T01:50:00Z" fails at the missing '.' and
        // yields null.
        return formatUTCStringToDate("yyyy-MM-dd'T'HH:mm:ss.SSS", evaluationTime);
    }

    /**
     * From "2016-09-02T01:50:00" to UTCDate in edX
     *
     * @param evaluationTime like "2016-09-02T01:50:00" format should be "yyyy-MM-dd'T'HH:mm:ss"
     * @return
     */
    public static Date formatEdxSignToDate(String evaluationTime) {
        // Takes seconds precision only; the trailing Z, if present, is handled by the overload
        // above.
        return formatUTCStringToDate("yyyy-MM-dd'T'HH:mm:ss", evaluationTime);
    }

    /**
     * Date to LocalString
     *
     * @param localDate
     * @param localFormat
     * @return
     */
    private static String formatDateToLocalString(Date localDate, String localFormat) {
        // Formats the instant as seen in the device's current default zone, so the same Date can
        // give different text on devices in different zones.
        TimeZone localTimeZone = TimeZone.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat(localFormat);
        sdf.setTimeZone(localTimeZone);
        return sdf.format(localDate);
    }

    /**
     * format from localDate to "yyyy-MM-dd"
     *
     * @param localDate
     * @return
     */
    public static String formatDateToLocalYMD(Date localDate) {
        return formatDateToLocalString(localDate, "yyyy-MM-dd");
    }

    /**
     * From UTCString to LocalString
     *
     * @param utcFormat like "yyyy-MM-dd'T'HH:mm:ss.SSS" which is same format with utcString
     * @param utcString like "2016-09-02T01:50:00.000"
     * @return
     */
    private static String formatUTCStringToLocalString(SimpleDateFormat utcFormat, String utcString,
                                                       SimpleDateFormat localFormat) {
        // An empty input returns "" before any formatter is touched.
        if (EmptyHelper.isEmpty(utcString)) {
            return "";
        }
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        utcFormat.setTimeZone(utcTimeZone);
        String localString = "";
        try {
            Date utcDate = utcFormat.parse(utcString);
            TimeZone localTimeZone = TimeZone.getDefault();
            // The output formatter is switched to the device zone just before formatting; any
            // ParseException skips this step and leaves localString as "".
            localFormat.setTimeZone(localTimeZone);
            localString = utcDate != null ? localFormat.format(utcDate.getTime()) : "";
        } catch (ParseException e) {
            Log.e("UTCStringToLocalString", "utcTime:"+utcString+",utcFormat:"+utcFormat.toPattern());
        }
        return localString;
    }

    /**
     * From UTCString to LocalString
     *
     * @param utcFormatPattern like "yyyy-MM-dd'T'HH:mm:ss.SSS" which is same format with utcString
     * @param utcString like "2016-09-02T01:50:00.000"
     * @param localFormatPattern like "yyyy-MM-dd"
     * @return
     */
    private static String formatUTCStringToLocalString(String utcFormatPattern, String utcString,
                                                       String localFormatPattern) {
        if (EmptyHelper.isEmpty(utcString)) {
            return "";
        }
        // Unlike the Edx wrappers, this overload adds no 'Z' itself; callers must already put it
        // into utcFormatPattern when the input carries one.
        SimpleDateFormat utcFormat = new SimpleDateFormat(utcFormatPattern);
        SimpleDateFormat localFormat = new SimpleDateFormat(localFormatPattern);
        return formatUTCStringToLocalString(utcFormat, utcString, localFormat);
    }

    /**
     * from "2016-09-02T01:50:00" to localFormat in Local Time
     *
     * @param signDate "2016-09-02T01:50:00Z"
     * @return string in localFormat
     */
    private static String formatEdxUTCStringToLocalString(String signDate, String localFormat) {
        if (EmptyHelper.isEmpty(signDate)) {
            return "";
        }
        // Example on a UTC+8 device: "2016-09-02T01:50:00Z" with "HH:mm:ss" is parsed with the 'Z'
        // pattern and comes out as "09:50:00".
        String utcFormat = "yyyy-MM-dd'T'HH:mm:ss";
        if (signDate.contains("Z")) {
            utcFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        }
        return formatUTCStringToLocalString(utcFormat,signDate, localFormat);
    }

    /**
     * from "2016-09-02T01:50:00" to "yyyy-MM-dd" in Local Time
     *
     * @param signDate "2016-09-02T01:50:00Z"
     * @return "yyyy-MM-dd"
     */
    public static String formatEdxUTCStringToLocalYMD(String signDate) {
        return formatEdxUTCStringToLocalString(signDate, "yyyy-MM-dd");
    }

    /**
     * from "2016-09-02T01:50:00.000Z" to localFormat in Local Time
     *
     * @param evaluationTime "2016-09-02T01:50:00.000Z"
     * @return string in localFormat
     */
    private static String formatEdxScheduleUTCStringToLocalString(String evaluationTime, String localFormat) {
        if (EmptyHelper.isEmpty(evaluationTime)) {
            return "";
        }
        // Milliseconds are required here: a string without ".SSS" fails to parse and the caller
        // receives "".
        String utcFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        if (evaluationTime.contains("Z")) {
            utcFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        }
        return formatUTCStringToLocalString(utcFormat,evaluationTime, localFormat);
    }

    /**
     * from "2016-09-02T01:50:00.000Z" to "yyyy-MM-dd" in Local Time
     *
     * @param evaluationTime "2016-09-02T01:50:00.000Z"
     * @return "yyyy-MM-dd"
     */
    public static String formatEdxScheduleUTCStringToLocalYMD(String evaluationTime) {
        return formatEdxScheduleUTCStringToLocalString(evaluationTime, "yyyy-MM-dd");
    }

    /**
     * from "2016-09-02T01:50:00.000Z" to "HH:mm" in Local Time
     *
     * @param evaluationTime "2016-09-02T01:50:00.000Z"
     * @return "HH:mm"
     */
    public static String formatEdxScheduleUTCStringToLocalHM(String evaluationTime) {
        // Example on a UTC+8 device: "2016-09-02T01:50:00.000Z" gives "09:50".
        return formatEdxScheduleUTCStringToLocalString(evaluationTime, "HH:mm");
    }

    /**
     * from "2016-09-02T01:50:00.000Z" to "HH" in Local Time
     *
     * @param evaluationTime "2016-09-02T01:50:00.000Z"
     * @return "HH"
     */
    public static String formatEdxScheduleUTCStringToLocalHH(String evaluationTime) {
        // Example on a UTC+8 device: "2016-09-02T01:50:00.000Z" gives "09", the local hour only.
        return formatEdxScheduleUTCStringToLocalString(evaluationTime, "HH");
    }


    /**
     * format "01:50:00" to "HH:mm:ss"
     *
     * @param signTime "2016-09-02T01:50:00"
     * @return "HH:mm:ss"
     */
    public static String formatEdxSignTimeUTCStringToLocalHMS(String signTime) {
        // Uses the seconds-precision path, so the input must not carry milliseconds.
        return formatEdxUTCStringToLocalString(signTime, "HH:mm:ss");
    }

    /**
     * get Date by "yyyy-MM-dd" at Default TimeZone
     *
     * @param localStringYMD "yyyy-MM-dd" in yyyy-MM-dd format
     * @return
     */
    public static Date formatLocalStringYMDToLocalDate(String localStringYMD) {
        // Returns local midnight of the given day; SimpleDateFormat is lenient by default, so
        // "2016-02-30" rolls over to March 1 instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getDefault());
        try {
            return sdf.parse(localStringYMD);
        } catch (ParseException e) {
            Log.e("LocalStringYlDate", "localStringYMD:"+localStringYMD);
            return null;
        }
    }

    /**
     * get current Date at Default TimeZone
     *
     * @return
     */
    public static Date formatCurrentLocal() {
        // The returned Date is simply the current instant; the calendar's zone affects only
        // calendar fields, which are not read here.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        return calendar.getTime();
    }

    /**
     * judge today
     *
     * @param loadingTime
     * @return
     */
    public static boolean isToday(String loadingTime) {
        // Today's date is rendered in the default zone, and loadingTime must be non-null and
        // exactly "yyyy-MM-dd": "2016-09-02" can match, "2016-09-02 10:00" never does.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return loadingTime.equalsIgnoreCase(today);
    }

    /**
     * get Week Number
     *
     * @param context
     * @param evaluationTime
     * @return
     */
    public static String formatLocalStringToCustomerWeek(Context context, String evaluationTime) {
        // "EE" prints the short weekday name, which comes from the symbols replaced below rather
        // than from the locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EE");
        final DateFormatSymbols symbols = new DateFormatSymbols();
        // The resource array is indexed by Calendar day constants, where SUNDAY is 1, so its entry
        // 0 is not used when formatting.
        symbols.setShortWeekdays(context.getResources()
                .getStringArray(R.array.schedule_customer_week_names));
        sdf.setDateFormatSymbols(symbols);
        // The input is read as a local "yyyy-MM-dd" day, not as UTC; an unparseable string gives
        // "".
        Date date = formatLocalStringYMDToLocalDate(evaluationTime);
        if (date == null) {
            return "";
        }
        return sdf.format(date);
    }

    /**
     * formatExamTimeString
     *
     * @param startTime
     * @return
     */
    public static String formatExamTimeString(String startTime) {
        // Both formatters use the default zone, so only the milliseconds are dropped: "2017-03-22
        // 14:15:00.123" becomes "2017-03-22 14:15:00"; input without milliseconds fails and gives
        // "".
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat stdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = originalFormat.parse(startTime);
            if (date != null) {
                return stdFormat.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * formatMessageTimeString
     *
     * @param evaluationTime
     * @return
     */
    public static CharSequence formatMessageTimeString(String evaluationTime, Context context,
                                                       long nowTimeMillis) {
        if (EmptyHelper.isEmpty(evaluationTime)) {
            return "";
        }
        String utcFormat = "yyyy-MM-dd'T'HH:mm:ss";
        // The '.' picks the millisecond pattern, and the helper overload then adds 'Z' when the
        // input has it, so all four shapes parse.
        if (evaluationTime.contains(".")) {
            utcFormat += ".SSS";
        }
        Date utcDate = formatUTCStringToDate(utcFormat, evaluationTime);
        if (utcDate == null) {
            return "";
        }
        // The fully qualified name is needed because this class is also called DateUtil; the
        // relative text is computed against the nowTimeMillis the caller passes in.
        return com.huawei.common.utils.DateUtil.getRelativeTimeOfLocal(context, utcDate, nowTimeMillis);
    }

    /**
     * formatNoteTimeString
     *
     * @param evaluationTime
     * @return
     */
    public static CharSequence formatNoteTimeString(String evaluationTime,
                                                    Context context,
                                                    long nowTimeMillis) {
        if (EmptyHelper.isEmpty(evaluationTime)) {
            return "";
        }
        // Only the full shape with milliseconds and Z is accepted; any other shape falls through
        // to return the raw input string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = sdf.parse(evaluationTime);
            if (date == null) {
                return evaluationTime;
            }
            return com.huawei.common.utils.DateUtil.getRelativeTimeOfLocal(context, date, nowTimeMillis);
        } catch (ParseException e) {
            Log.e("formatAssertTimeString", "evaluationTime:"+evaluationTime);
        }
        return evaluationTime;
    }

    /**
     * judge whether the date is tomorrow
     *
     * @param tomorrowDate date
     * @return
     */
    private static boolean isTomorrow(Date tomorrowDate) {
        // Reuses one calendar: it is first moved one day past now and run through clearDayTime,
        // its millis are kept, then it is set to the given date and run through clearDayTime
        // again, and the two millis must match.
        Calendar todayCal = Calendar.getInstance();
        todayCal.add(Calendar.DATE, 1);
        com.huawei.common.utils.DateUtil.clearDayTime(todayCal);
        long tomorrowTime = todayCal.getTimeInMillis();

        todayCal.setTime(tomorrowDate);
        com.huawei.common.utils.DateUtil.clearDayTime(todayCal);
        return tomorrowTime == todayCal.getTimeInMillis();
    }

    /**
     * 将 UTC 时间字符串转换为本地时区指定格式的字符串
     *
     * @param dateString date string
     * @param dateFormat format
     * @return date string
     */
    public static String UTCDateString2formatString(String dateString, String dateFormat) {
        if (EmptyHelper.isEmpty(dateString)) {
            return "";
        }
        String dateFormatted;
        // Same parse-in-UTC, format-in-device-zone flow as DateString2formatStringedx, but the
        // output pattern is the caller's; "2016-09-02T01:50:00Z" with "HH:mm" on a UTC+8 device
        // gives "09:50".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        if (dateString.contains("Z")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        }
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = sdf.parse(dateString);
            sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(TimeZone.getDefault());
            dateFormatted = date != null ? sdf.format(date.getTime()) : "";
        } catch (ParseException e) {
            e.printStackTrace();
            dateFormatted = "";
        }
        return dateFormatted == null ? "" : dateFormatted;
    }

    /**
     * 把时间字符串转成其他格式的时间字符串
     *
     * @param dateString  时间字符串
     * @param dateFormat  格式
     * @param hour        小时差
     * @param minute      分钟差
     * @return            计算后的时间
     */
    public static String timeZoneDateString2formatString(String dateString, String dateFormat, int hour, int minute) {
        if (EmptyHelper.isEmpty(dateString)) {
            return "";
        }
        // No zone is set on either formatter, so both use the default zone and the result is the
        // input's wall-clock text shifted by hour and minute, without any UTC conversion.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        if (dateString.contains("Z")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        }
        try {
            String dateFormatted;
            Date date = sdf.parse(dateString);
            Calendar calendar = Calendar.getInstance();
            if (date != null) {
                calendar.setTime(date);
            }
            // HOUR is the 12-hour field and the calendar is lenient, so overflow rolls forward:
            // 22:30 has HOUR 10 and PM, set to 18 with hour 8, which becomes 06:30 the next day;
            // negative offsets roll back the same way.
            calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + hour);
            // Minutes overflow the same way: 50 plus 20 becomes 70 and carries one hour into the
            // next.
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + minute);
            sdf = new SimpleDateFormat(dateFormat);
            dateFormatted = sdf.format(calendar.getTime());
            return dateFormatted == null ? "" : dateFormatted;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 判断直播时间是否在今天
     *
     * @param liveTime    直播时间
     * @param hour        时区小时
     * @param minute      时区分钟
     * @return            是否
     */
    public static boolean isLiveToday(String liveTime, int hour, int minute) {
        // The live time is first shifted by the given offset and reduced to "yyyy-MM-dd", then
        // compared to today's local date; any parse failure yields false.
        String liveDate = timeZoneDateString2formatString(liveTime, "yyyy-MM-dd", hour, minute);
        if (EmptyHelper.isNotEmpty(liveDate)) {
            return isToday(liveDate);
        }
        return false;
    }

    /**
     * 判断直播是否为明天
     *
     * @param liveTime  直播时间
     * @param hour      小时差
     * @param minute    分钟差
     * @return          是否
     */
    public static boolean isLiveTomarrow(String liveTime, int hour, int minute) {
        String liveDate = timeZoneDateString2formatString(liveTime, "yyyy-MM-dd", hour, minute);
        if (EmptyHelper.isNotEmpty(liveDate)) {
            // The shifted day is read back as local midnight so that isTomorrow compares it
            // against tomorrow's local date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                return isTomorrow(sdf.parse(liveDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * UTC String format to String with specific format pattern
     *
     * @param str
     * @param dateFormat dateFormat like SimpleDateFormat
     */
    public static String UTCDateStringForOrder(String str, String dateFormat) {
        if (EmptyHelper.isEmpty(str)) {
            return "";
        }
        String dateFormatted;
        // Like UTCDateString2formatString but the input must carry milliseconds, e.g.
        // "2016-09-02T01:50:00.000Z"; without them the result is "".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        if (str.contains("Z")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = sdf.parse(str);
            sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(TimeZone.getDefault());
            dateFormatted = date != null ? sdf.format(date.getTime()) : "";
        } catch (ParseException e) {
            e.printStackTrace();
            dateFormatted = "";
        }
        return dateFormatted == null ? "" : dateFormatted;
    }

    /**
     * get UTCDate from dateString; format is "yyyy-MM-dd'T'HH:mm:ss'Z'"
     *
     * @param enrollmentDate e.g."2015-10-14T00:00:00Z"
     * @return date from enrollDate with special format
     */
    private static Date getEnrollmentDate(String enrollmentDate) {
        if (EmptyHelper.isNotEmpty(enrollmentDate)) {
            // Locale.US keeps the digits and the literal letters fixed whatever the device locale;
            // the pattern ends in a literal Z, so input without Z, or with milliseconds, gives
            // null.
            SimpleDateFormat timeFormatter =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            timeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return timeFormatter.parse(enrollmentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 比较两个时间的大小，返回firsTime的时间是否大于secondTime的时间
     *
     * @param firstTime     时间字符串
     * @param secondTime    时间字符串
     * @return              是否
     */
    public static boolean compareTimeStr(String firstTime, String secondTime) {
        // An empty first time is never later, and a non-empty first time always beats an empty
        // second one; these checks run before any parsing.
        if (EmptyHelper.isEmpty(firstTime)) {
            return false;
        } else {
            if (EmptyHelper.isEmpty(secondTime)) {
                return true;
            }
        }
        // Appending Z makes formatUTCStringToDate add the quoted 'Z' to the pattern, so inputs
        // with and without Z are both read as UTC.
        String firstDate = (EmptyHelper.isNotEmpty(firstTime) && !firstTime.endsWith("Z")) ?
                firstTime + "Z" : firstTime;
        String secondDate = (EmptyHelper.isNotEmpty(secondTime) && !secondTime.endsWith("Z")) ?
                secondTime + "Z" : secondTime;
        // Each side chooses its own precision, so "2017-03-16T00:00:00" and
        // "2017-03-15T00:00:00.000Z" can be compared; here the result is true.
        String firstUTCFormat = firstDate.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss" + ".SSS"
                : "yyyy-MM-dd'T'HH:mm:ss";
        String secondUTCFormat = secondDate.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss" + ".SSS"
                : "yyyy-MM-dd'T'HH:mm:ss";
        Date firstA = formatUTCStringToDate(firstUTCFormat, firstDate);
        Date secondB = formatUTCStringToDate(secondUTCFormat, secondDate);
        // The same asymmetry holds after parsing: an unparseable first value gives false and an
        // unparseable second value gives true.
        if (firstA == null) {
            return false;
        }else if (secondB == null) {
            return true;
        }
        return firstA.after(secondB);
    }

    /**
     * whether current date is before dateString
     *
     * @param dateString e.g."2015-10-14T00:00:00Z"
     * @return whether current date is before dateString
     */
    public static boolean isBefore(String dateString) {
        if (EmptyHelper.isEmpty(dateString)) {
            return false;
        } else {
            // Adding the missing Z is required because getEnrollmentDate only accepts strings that
            // end in Z.
            dateString = (EmptyHelper.isNotEmpty(dateString) && !dateString.endsWith("Z")) ?
                    dateString + "Z" : dateString;
        }
        Date currentDate = new Date();
        Date courseDate = getEnrollmentDate(dateString);
        boolean isBefore = false;
        if (courseDate != null) {
            // The test is strict: when the instant equals now, both isBefore and isAfter return
            // false, and an unparseable date also gives false.
            isBefore = currentDate.before(courseDate);
        }
        return isBefore;
    }

    /**
     * whether current date is after dateString
     *
     * @param dateString e.g."2015-10-14T00:00:00Z"
     * @return whether current date is after dateString
     */
    public static boolean isAfter(String dateString) {
        if (EmptyHelper.isEmpty(dateString)) {
            return false;
        } else {
            dateString = (EmptyHelper.isNotEmpty(dateString) && !dateString.endsWith("Z")) ?
                    dateString + "Z" : dateString;
        }
        Date currentDate = new Date();
        Date courseDate = getEnrollmentDate(dateString);
        boolean isAfter = false;
        if (courseDate != null) {
            isAfter = currentDate.after(courseDate);
        }
        return isAfter;
    }

    /**
     * 获取Date数据
     * @param time 时间字符串
     * @return
     */
    public static Date getDate(String time){
        if (EmptyHelper.isNotEmpty(time)) {
            // Same parsing rules as getEnrollmentDate: UTC, US locale, seconds precision and a
            // required trailing Z; any other shape yields null.
            SimpleDateFormat timeFormatter =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            timeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return timeFormatter.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    /**
     * to get whether enrollment date has started
     *
     * @param startDate e.g."2017-03-16T00:00:00Z"
     * @param endDate e.g"2017-03-19T00:00:00Z"
     * @return FLAG_COURSE_NOT_START 未开始
     *               FLAG_COURSE_NORMAL 正常
     *               FLAG_COURSE_END 已经结束
     */
    public static int getEnrollmentDateFlag(String startDate, String endDate) {
        int flag = FLAG_COURSE_NORMAL;
        Date start = getDate(startDate);
        Date end = getDate(endDate);
        Date now = new Date();
        // Both dates must parse, or the flag stays normal; the start is checked first, so now
        // before start gives FLAG_COURSE_NOT_START even if the end has passed.
        if(startDate != null && endDate != null && start != null && end != null){
            if(now.before(start)){
                flag = FLAG_COURSE_NOT_START;
            }else if(now.after(end)){
                flag = FLAG_COURSE_END;
            }
        }
        return flag;
    }

    /**
     * 格式化转：2015-04-16 23:30
     */
    public static String DateString2formatString(String dateString) {
        if (EmptyHelper.isEmpty(dateString)) {
            return "";
        }
        try {
            // Both formatters use the default zone, so only the separator changes; parsing stops
            // after the minutes, so "2015-04-16T23:30:45" becomes "2015-04-16 23:30".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // 指定日期的格式，这样才能解析此格式的字符串
            SimpleDateFormat old = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            Date date = old.parse(dateString);
            // 解析字符串到日期对象
            String dataString1 = "";

            if (date != null) {
                dataString1 = sdf.format(date);
                // 格式化是日期对象，生成指定格式的字符串
                return dataString1;
            } else {
                return "";
            }
        } catch (Exception e) {
            // Any failure, including a string without the 'T', returns the input unchanged instead
            // of "".
            return dateString;
        }
    }

    /**
     * 获取年月日
     *
     * @param dateString 时间字符串
     * @return
     */
    public static String getYMD(String dateString) {
        if (EmptyHelper.isEmpty(dateString)) {
            return "";
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // 指定日期的格式，这样才能解析此格式的字符串
            SimpleDateFormat old = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = old.parse(dateString);
            // 解析字符串到日期对象
            String dataString1 = "";
            if (date != null) {
                dataString1 = sdf.format(date);
                // 格式化是日期对象，生成指定格式的字符串
                return dataString1;
            } else {
                return "";
            }
        } catch (Exception e) {
            return dateString;
        }
    }

    /**
     * 根据时间戳获取时间
     *
     * @param duration 时间戳
     * @return 时间字符串
     */
    public static String getTime(long duration) {
        // The value is treated as milliseconds and formatted in GMT so the epoch starts at 00:00;
        // hours are dropped, so 3,725,000 ms (1 h 2 min 5 s) gives "02:05".
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(duration);
    }

    /**
     * 根据秒数获取时间
     *
     * @param duration 秒数
     * @return 时间字符串
     */
    public static String getHMSTime(long duration) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // The seconds are turned into milliseconds; HH wraps every 24 hours, so 3725 gives
        // "01:02:05" and 90000 (25 hours) gives "01:00:00".
        return sdf.format(duration * 1000);
    }

    /**
     * Pads a non-negative value below 10 to two digits: 7 is written as "07" and 12 as "12".
     */
    private static void appendFrontZero(StringBuilder dateStr, int currentMonth) {
        if (currentMonth < 10) {
            dateStr.append(0);
        }
        dateStr.append(currentMonth);
    }

    /**
     * @param startTime 2017-03-22T14:15
     * @param endTime   2017-03-22T14:25
     * @return 格式为:MM/dd HH:mm-HH:mm
     */
    public static String getMDHMTimeBetweenTime(String startTime, String endTime) {
        // Both times are parsed in the default zone with minute precision; any exception,
        // including a null or badly shaped string, makes the method return "".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        try {
            Date startData = dateFormat.parse(startTime);
            Date endData = dateFormat.parse(endTime);
            GregorianCalendar calendarStart = new GregorianCalendar();
            calendarStart.setTime(startData);
            GregorianCalendar calendarEnd = new GregorianCalendar();
            calendarEnd.setTime(endData);

            StringBuilder dateStr = new StringBuilder();
            // Calendar months are zero-based
            if (isSameDay(startTime, endTime)) {
                appendFrontZero(dateStr, calendarStart.get(GregorianCalendar.MONTH) + 1);
                dateStr.append("/");

                appendFrontZero(dateStr, calendarStart.get(GregorianCalendar.DAY_OF_MONTH));
                dateStr.append(" ");

                appendFrontZero(dateStr, calendarStart.get(GregorianCalendar.HOUR_OF_DAY));
                dateStr.append(":");

                appendFrontZero(dateStr, calendarStart.get(GregorianCalendar.MINUTE));
                dateStr.append("-");

                appendFrontZero(dateStr, calendarEnd.get(GregorianCalendar.HOUR_OF_DAY));
                dateStr.append(":");

                appendFrontZero(dateStr, calendarEnd.get(GregorianCalendar.MINUTE));
            } else {
                appendFrontZero(dateStr, calendarStart.get(GregorianCalendar.MONTH) + 1);
                dateStr.append("/");

                appendFrontZero(dateStr, calendarStart.get(GregorianCalendar.DAY_OF_MONTH));
                dateStr.append("-");

                appendFrontZero(dateStr, calendarEnd.get(GregorianCalendar.MONTH) + 1);
                dateStr.append("/");

                appendFrontZero(dateStr, calendarEnd.get(GregorianCalendar.DAY_OF_MONTH));
            }
            return dateStr.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @param startTime 2017-03-22T14:15
     * @param endTime   2017-03-22T14:25
     * @return 开始时间和结束时间是同一天时，返回true
     */
    public static boolean isSameDay(String startTime, String endTime) {
        // Null input gives false before parsing, and a parse failure is also reported as false.
        if (startTime == null || endTime == null) {
            return false;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        try {
            Date startData = dateFormat.parse(startTime);
            Date endData = dateFormat.parse(endTime);

            GregorianCalendar calendarStart = new GregorianCalendar();
            calendarStart.setTime(startData);
            GregorianCalendar calendarEnd = new GregorianCalendar();
            calendarEnd.setTime(endData);

            // Year, month and day are compared in the default zone; comparing the day of month
            // alone would wrongly match the same day in different months.
            if (calendarStart.get(GregorianCalendar.YEAR) == calendarEnd.get(GregorianCalendar.YEAR)
                    && calendarStart.get(GregorianCalendar.MONTH) == calendarEnd.get(GregorianCalendar.MONTH)
                    && calendarStart.get(GregorianCalendar.DAY_OF_MONTH) == calendarEnd.get(GregorianCalendar.DAY_OF_MONTH)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取当前日期7天前
     *
     * @return 返回当前日期七天前的集合（格式如yyyy-MM-dd）
     */
    public static String[] getBeforeSevenDay() {
        String[] dateStrings = new String[7];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // A new Calendar each round starts from now, and adding to DAY_OF_MONTH crosses month and
        // year borders.
        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -i - 1);
            // Index 6 - i puts the oldest day first and excludes today: on 2017-03-22 the array
            // runs from "2017-03-15" to "2017-03-21".
            dateStrings[6 - i] = format.format(calendar.getTime());
        }
        return dateStrings;
    }

    /**
     * 获取当前日期7天前
     *
     * @return 返回当前日期七天前的集合（格式如MM.dd）
     */
    public static String[] getBeforeSevenMMDD() {
        String[] dateStrings = new String[7];
        SimpleDateFormat format = new SimpleDateFormat("MM.dd");
        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -i - 1);
            // Same ordering as getBeforeSevenDay in "MM.dd" form: on 2017-03-22 the array runs
            // from "03.15" to "03.21".
            dateStrings[6 - i] = format.format(calendar.getTime());
        }
        return dateStrings;
    }
}
