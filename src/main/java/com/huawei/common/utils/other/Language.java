/*
 * Keeps the interface language as a process-wide index, ZH or EN, saved under one
 * SharedPreferences key and applied to a Context's locale configuration.
 * attachConfiguration(Context) loads the saved index, or derives one from the device locale on
 * first run, and returns a Context configured for it. changeZh and changeEn store and apply a new
 * index. The query methods only read the static field.
 */
package com.huawei.common.utils.other;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * 语言环境设置
 */
public final class Language {
    public static final int ZH = 1;
    public static final int EN = 0;
    private static final String KEY_SHARED_PREFERENCES_LANGUAGE = "language_new";
    /**
     * Shared by all queries. It stays -1 until attachConfiguration(Context) or a change call sets
     * it.
     */
    private static int mLanguageIndex = -1;
    private static final int LANGUAGE_DEFAULT = -1;

    /**
     * Attach configuration to Context
     *
     * @param context
     */
    public static Context attachConfiguration(Context context) {
        // Loading into the shared field first makes later getLanguage and isZHLanguage calls match
        // the applied locale.
        mLanguageIndex = getSaveLanguage(context);
        return attachConfiguration(context, mLanguageIndex);
    }

    /**
     * attach configuration to Context
     *
     * @param context context
     * @param index   index
     */
    private static Context attachConfiguration(Context context, int index) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLocale(index);
        // On API 24 and above, this sets the LocaleList, the default LocaleList and
        // Locale.setDefault, so default-locale formatting follows the app language. Exactly API 24
        // also writes the legacy locale field and updates the Resources in place, as below 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                configuration.locale = locale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context.createConfigurationContext(configuration);
    }

    /**
     * Change language to zh
     *
     * @param context
     */
    public static void changeZh(Context context) {
        changeLanguage(context, ZH);
    }

    /**
     * Change language to en
     *
     * @param context
     */
    public static void changeEn(Context context) {
        changeLanguage(context, EN);
    }

    /**
     * Change language
     *
     * @param context
     * @param language
     */
    private static void changeLanguage(Context context, int language) {
        // Any value other than ZH becomes EN, so this path only ever saves 0 or 1.
        if (language != ZH) {
            language = EN;
        }
        mLanguageIndex = language;
        saveLanguage(context, language);
        // The returned Context is discarded here. Only the side effects reach the running app: the
        // new default locales, and on API 24 or lower the updated Resources.
        attachConfiguration(context, language);
    }

    /**
     * Get the language code
     *
     * @return
     */
    public static int getLanguage() {
        return mLanguageIndex;
    }

    public static String getLanguageLocale() {
        // Any index other than EN, including -1 before a load, maps to zh_CN.
        return mLanguageIndex == EN ? "en_US" : "zh_CN";
    }

    /**
     * save language
     *
     * @param context
     * @param language
     */
    private static void saveLanguage(Context context, int language) {
        SharedPreferencesUtil.putInt(context, KEY_SHARED_PREFERENCES_LANGUAGE, language);
    }

    /**
     * get save language
     *
     * @param context
     * @return
     */
    private static int getSaveLanguage(Context context) {
        int index = SharedPreferencesUtil.getInt(context, KEY_SHARED_PREFERENCES_LANGUAGE, LANGUAGE_DEFAULT);
        // The -1 fallback marks "never chosen", and the device language then decides. The derived
        // value is not saved here.
        if (index == LANGUAGE_DEFAULT) {
            index = getFirstSetLanguage();
        }
        return index;
    }

    /**
     * 当前是否是中文
     *
     * @return true:中文,false:英文
     */
    public static boolean isZHLanguage() {
        // Only ZH gives true, so an unloaded index of -1 counts as English here.
        return mLanguageIndex == ZH ? true : false;
    }

    /**
     * 当前是否是英文
     *
     * @return true:英文,false:中文
     */
    public static boolean isENLanguage() {
        return !isZHLanguage();
    }

    /**
     * first open app to set the default language
     *
     * @return
     */
    private static int getFirstSetLanguage() {
        // Only the language code is compared, so zh_CN, zh_TW and any other zh variant all give
        // ZH.
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage()) ? ZH : EN;
    }

    /**
     * Get the Locale according the language index.
     *
     * @param index
     * @return
     */
    private static Locale getLocale(int index) {
        // Any index but ZH, including -1, gives ENGLISH. Both are language-only Locales with no
        // country.
        return index == ZH ? Locale.CHINESE : Locale.ENGLISH;
    }
}
