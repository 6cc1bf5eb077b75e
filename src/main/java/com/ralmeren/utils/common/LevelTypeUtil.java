/*
 * Maps a course level type, or a class id, to its display label and accent color. Comparison
 * chains pick among micro, SPOC, exam, program, live and playback, and every other value falls to
 * the MOOC label or the edx_blue color. The three-argument color method lets an offline flag
 * override the type color. The is* checks give quick type tests for code that branches on the kind
 * of course.
 */
package com.ralmeren.utils.common;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.baselibrary.R;
import com.ralmeren.constants.LevelType;

public class LevelTypeUtil {
    public static String getLevelTypeString(Context context, String levelType) {
        // TextUtils.equals accepts null, so a null or unknown levelType raises nothing and ends at
        // the MOOC label.
        if (TextUtils.equals(levelType, LevelType.TYPE_MICRO)) {
            return context.getString(R.string.micro);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_SPOC)) {
            return context.getString(R.string.spoc);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_EXAM)) {
            return context.getString(R.string.exam);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_PROGRAM)) {
            return context.getString(R.string.program);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_LIVE)) {
            return context.getString(R.string.live);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_LIVE_PLAYBACK)) {
            return context.getString(R.string.playback);
        } else {
            return context.getString(R.string.mooc);
        }

    }
    public static String getLevelTypeStringByClassId(Context context, String classId) {
        // This is only a substring test: any class id containing "microcourse" anywhere counts as
        // micro, so an id ending in "+microcourse" gives the micro label, and a null or empty id
        // gives MOOC.
        if (EmptyHelper.isNotEmpty(classId) && classId.contains("microcourse")) {
            return context.getString(R.string.micro);
        } else {
            return context.getString(R.string.mooc);
        }

    }
    @ColorInt
    public static int getLevelTypeColorByClassId(Context context, String classId) {
        // Uses the same colors that getLevelTypeColor gives for the micro and default types, so
        // label and color stay consistent when only the class id is known.
        if (EmptyHelper.isNotEmpty(classId) && classId.contains("microcourse")) {
            return ContextCompat.getColor(context, R.color.x17C891);
        } else {
            return ContextCompat.getColor(context, R.color.edx_blue);
        }
    }

    @ColorInt
    public static int getLevelTypeColor(Context context, String levelType) {
        if (TextUtils.equals(levelType, LevelType.TYPE_MICRO)) {
            return ContextCompat.getColor(context, R.color.x17C891);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_SPOC)) {
            return ContextCompat.getColor(context, R.color.x783ce5);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_EXAM)) {
            return ContextCompat.getColor(context, R.color.xff4c4c);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_PROGRAM)) {
            return ContextCompat.getColor(context, R.color.xF6A623);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_LIVE)) {
            return ContextCompat.getColor(context, R.color.x313FF8);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_LIVE_PLAYBACK)) {
            return ContextCompat.getColor(context, R.color.xDC5ABC);
        } else {
            return ContextCompat.getColor(context, R.color.edx_blue);
        }

    }

    @ColorInt
    public static int getLevelTypeColor(Context context, String levelType, boolean isOffLine) {
        // The offline color wins regardless of levelType, which is only read when isOffLine is
        // false.
        if (isOffLine) {
            return ContextCompat.getColor(context, R.color.edx_course_offline_text);
        } else {
            return getLevelTypeColor(context, levelType);
        }

    }

    public static boolean isLive(String levelType) {
        // Both the live and the playback types count, so a playback item also returns true.
        return TextUtils.equals(levelType, LevelType.TYPE_LIVE) || TextUtils.equals(levelType, LevelType.TYPE_LIVE_PLAYBACK);
    }

    public static boolean isExam(String levelType) {
        return TextUtils.equals(levelType, LevelType.TYPE_EXAM);
    }
    public static boolean isProgram(String levelType){
       return TextUtils.equals(levelType, LevelType.TYPE_PROGRAM);
    }
}
