/*
 * Maps a numeric language type to a Locale through the LOCALES table and applies it both as the
 * JVM default and to the context's Resources. saveLocale and setTestMode write strings to the
 * SDK's default preferences file. Nothing here reads the saved values back, so updateLocale and
 * the stores work independently.
 */
package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.Locale;

/**
 * SDK语言：把游戏或配置里的语言类型换成Locale并应用到资源上，保存当前使用的语言
 */
public class LocaleUtils {

    private static final String KEY_LANGUAGE = "RIVERSDK_LOCALE_LANGUAGE";
    private static final String KEY_LOCALE = "RIVERSDK_LOCALE_TAG";
    private static final String KEY_TEST_MODE = "RIVERSDK_LOCALE_TEST_MODE";

    /**
     * 语言类型对应的Locale，下标即类型值；0表示未设置
     */
    private static final Locale[] LOCALES = {
            null,
            Locale.ENGLISH,
            Locale.SIMPLIFIED_CHINESE,
            Locale.TRADITIONAL_CHINESE,
            Locale.KOREA,
            Locale.JAPAN,
            new Locale("th", "TH"),
            new Locale("vi", "VN"),
            new Locale("in", "ID"),
    };

    /**
     * 按语言类型更新资源的Locale；未知类型使用设备当前语言
     */
    public static Configuration updateLocale(Context context, int languageType) {
        // Type 0, negative values and any value past the table's last index fall back to the
        // default. For example, type 2 gives SIMPLIFIED_CHINESE, while type 9 or -1 gives
        // Locale.getDefault().
        Locale locale = languageType > 0 && languageType < LOCALES.length ? LOCALES[languageType] : Locale.getDefault();
        // This changes what later Locale.getDefault() calls return, so after one update the
        // fallback yields the last applied locale.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy is edited so the Configuration held by Resources is not changed before
        // updateConfiguration applies it.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return config;
    }

    /**
     * 保存当前使用的语言和Locale标识
     */
    public static void saveLocale(String language, String localeTag) {
        Context context = RiverSDKApplicationProxy.getApplication();
        if (context != null) {
            // Null values are stored as empty strings. When no application is available, nothing
            // is saved.
            PreferenceUtils.putString(context, PreferenceUtils.DEFAULT_FILE, KEY_LANGUAGE, language == null ? "" : language);
            PreferenceUtils.putString(context, PreferenceUtils.DEFAULT_FILE, KEY_LOCALE, localeTag == null ? "" : localeTag);
        }
    }

    /**
     * 隐藏的测试开关，保存在本地
     */
    public static void setTestMode(Context context, String mode) {
        PreferenceUtils.putString(context.getApplicationContext(), PreferenceUtils.DEFAULT_FILE, KEY_TEST_MODE, mode);
    }
}
