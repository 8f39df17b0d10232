/*
 * Typed wrappers over SharedPreferences: each call opens the named private preferences file, then
 * reads a value or writes one with apply. Only the boolean helpers have overloads without a file
 * name, which use DEFAULT_FILE; the other types always take the file. putBundle copies a whole
 * Bundle into one file in a single edit.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * SharedPreferences读写；不指定文件时使用SDK默认文件
 */
public class PreferenceUtils {

    /**
     * Renaming this points the default overloads at a different file, leaving values saved under
     * the old name unread.
     */
    public static final String DEFAULT_FILE = "RIVERSDK_PREFERENCES";

    private static SharedPreferences sp(Context context, String file) {
        // MODE_PRIVATE limits the file to this app; the system caches the instance by name, so
        // repeated lookups return the same object.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getBoolean(context, DEFAULT_FILE, key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, DEFAULT_FILE, key, value);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        // If the key holds a value of a different type, the typed getter throws ClassCastException
        // instead of returning def.
        return sp(context, file).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // apply returns at once and writes to disk later; readers in this process see the new
        // value immediately.
        sp(context, file).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String def) {
        // def is returned when the key is absent and may itself be null.
        return sp(context, file).getString(key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        sp(context, file).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String file, String key, int def) {
        return sp(context, file).getInt(key, def);
    }

    public static void putInt(Context context, String file, String key, int value) {
        sp(context, file).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long def) {
        return sp(context, file).getLong(key, def);
    }

    public static void putLong(Context context, String file, String key, long value) {
        sp(context, file).edit().putLong(key, value).apply();
    }

    /**
     * 把Bundle的每一项按其类型存到各自的key下
     */
    public static void putBundle(Context context, String file, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        SharedPreferences.Editor editor = sp(context, file).edit();
        // Boolean, Integer, Long and Float keep their types; anything else, such as a Double, is
        // stored as its String.valueOf text, so 1.5 becomes "1.5". Null values are skipped.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value != null) {
                editor.putString(key, String.valueOf(value));
            }
        }
        // All entries are written in one apply. Keys already in the file but absent from the
        // Bundle are kept, because the editor is not cleared.
        editor.apply();
    }
}
