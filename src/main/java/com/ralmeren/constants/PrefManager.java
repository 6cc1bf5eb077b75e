package com.ralmeren.constants;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmeren.base.BaseApplication;

import java.util.List;

/**
 * A named SharedPreferences file. Plain SharedPreferences, not MMKV: the prefs are read while the
 * HTTP stack is built, before MMKV is initialised.
 */
public class PrefManager {

    private final SharedPreferences sharedPreferences;

    public PrefManager(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            sharedPreferences.edit().remove(key).apply();
        } else {
            sharedPreferences.edit().putString(key, value).apply();
        }
    }

    public void put(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when the key was never set.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Clears every key of each named file of the application.
     */
    public static void nukeSharedPreferences(List<String> fileNames) {
        Context context = BaseApplication.getApplication();
        for (String fileName : fileNames) {
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
