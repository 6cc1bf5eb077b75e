/*
 * Small time helpers: trimming a timestamp string to its date part, reading the clock for
 * elapsed-time measurements, and formatting a millisecond duration as `mm:ss`.
 */
package com.ralmeren.utils.time;

public final class TimeHelper {

    private TimeHelper() {
    }

    public static String getNowTime(String nowTime) {
        try {
            if (nowTime != null) {
                // The text before the first `T` is kept, with slashes turned into dashes, e.g.
                // `a/b/cTx` becomes `a-b-c`. Null input is returned as null.
                String[] strArray = nowTime.split("T");
                if (strArray.length > 1) {
                    nowTime = strArray[0].replace("/", "-");
                } else {
                    nowTime = nowTime.replace("/", "-");
                }
            }
        } catch (Exception e) {
            nowTime = null;
        }
        return nowTime;
    }

    public static long beginTime() {

        long startRunningTime = System.currentTimeMillis();

        return startRunningTime;
    }

    public static void printTaskTime(String taskId, String content, long beginTime) {
    }

    public static int taskTime(long beginTime) {
        // Elapsed milliseconds since `beginTime`, truncated to `int`.
        return (int) (beginTime() - beginTime);
    }

    public static String timeParse(long duration) {
        String time = "";

        long minute = duration / 60000;
        // Seconds are rounded, not truncated. 119600 ms gives minute 1 and 59.6 s, which rounds to
        // 60. The carry then yields `02:00`.
        long seconds = (long) Math.round((duration % 60000) / 1000f);
        if (seconds == 60) {
            minute++;
            seconds = 0;
        }
        if (minute < 10) {
            time += "0";
        }
        time += minute + ":";

        if (seconds < 10) {
            time += "0";
        }
        time += seconds;
        return time;
    }
}
