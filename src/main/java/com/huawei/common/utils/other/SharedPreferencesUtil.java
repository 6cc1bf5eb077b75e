package com.huawei.common.utils.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值对存储工具类
 */
public class SharedPreferencesUtil {

    /**
     * Every helper shares this one file in mode 0 (MODE_PRIVATE), so keys must be unique across
     * all callers.
     */
    private static final String SHARE_FILE = "common";

    /**
     * 是否包含该键key
     * @param context 上下文
     * @param key 键值对的键
     * @return the boolean
     */
    public static boolean containsKey(Context context, String key) {
        // Unlike the other helpers, there is no null check on context.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }

    /**
     * key对应的value（boolean类型）
     * @param context 上下文
     * @param key 键值对的键
     * @return the boolean
     */
    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getBoolean(context, key, false);
    }

    /**
     * 获取boolean值
     * @param context 上下文
     * @param key 关键字
     * @param defaultValue 默认值
     * @return 返回boolean值
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // A null context returns false even when defaultValue is true.
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * 保存boolean键值对
     * @param context 上下文
     * @param key 键值对的键
     * @param value 键值对的值
     * @return 是否保存成功
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded.
        return editor.commit();
    }

    /**
     * 获取键值对的值（String类型）
     * @param context 上下文
     * @param key 键值对的键
     * @return the string
     */
    public static String getString(Context context, String key) {
        // A null context gives null, while a missing key gives "", so callers can tell the two
        // apart.
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * 保存String类型的键值对
     *
     * @param context 上下文
     * @param key 键值对的key
     * @param value 键值对的值，类型String
     */
    public static boolean putString(Context context, String key, String value) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * 获取key对应的value（Float类型）
     *
     * @param context 上下文
     * @param key 键
     * @param defaultValue 对于float默认值
     * 当key不存在时会返回该defaultValue
     * @return 返回value值float
     */
    public static Float getFloat(Context context, String key, float defaultValue) {
        // Returns a boxed Float; a null context yields defaultValue.
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * 保存float类型的键值对
     *
     * @param context 上下文
     * @param key 键
     * @param value 值
     *
     * @return 是否保存成功
     */
    public static boolean putFloat(Context context, String key, Float value) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value is unboxed here and throws NullPointerException.
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * 获取key对应的value（Long类型）
     *
     * @param context 上下文
     * @param key 键
     * @return 返回value值long类型
     */
    public static long getLong(Context context, String key) {
        // Both a null context and a missing key give -1, as does a stored -1.
        if (context == null) {
            return -1;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, -1);
    }

    /**
     * 保存long类型的键值对
     *
     * @param context 上下文
     * @param key 键
     * @param value 值
     * @return 保存是否成功
     */
    public static boolean putLong(Context context, String key, long value) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * 获取int类型的值
     *
     * @param context 上下文
     * @param key 键
     * @return 值，如果不存在返回-1
     */
    public static int getInt(Context context, String key) {
        // -1 means a null context, a missing key, or a stored -1.
        if (context == null) {
            return -1;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, -1);
    }

    /**
     * 获取int类型的键值对
     *
     * @param context 上下文
     * @param key 键（如果不存在则返回默认值）
     * @param defaultValue 默认值
     * @return 返回int值
     */
    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key was saved as a different type.
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * 保存int类型的键值对
     *
     * @param context 上下文
     * @param key 键
     * @param value 值
     */
    public static boolean putInt(Context context, String key, int value) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 清除键值对
     *
     * @param context 上下文
     * @param key key值
     *
     * @return 是否移除成功
     */
    public static boolean clear(Context context, String key) {
        // Removes only this key, not the whole file.
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        return editor.commit();
    }

}
