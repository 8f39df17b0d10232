/*
 * Singleton preference store for the Firebase layer. Every KeyValueStore read and write goes
 * through PreferenceUtils into the one storage named by STORAGE_NAME, and the typed accessors fix
 * the keys for the prompt time and count, the FCM token and pending notification JSON.
 * BaseFirebaseManager relies on the getter defaults: count 0 means never shown, time 0 makes any
 * elapsed-time check pass, and "" means nothing is pending.
 */
package com.lanrato.riversdk.core.prefs;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.model.KeyValueStore;

public class FirebasePrefs implements KeyValueStore {
    private static final String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    private static final String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";
    private static final String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";
    private static final String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";

    /**
     * Read on every call rather than captured, so all accessors use whatever name this field holds
     * at that moment.
     */
    protected static String STORAGE_NAME = "RIVERSDK_FIREBASE_SP_STORAGE";

    /**
     * Same volatile double-checked lazy singleton as FirebaseHelper; the private constructor
     * leaves getInstance as the only way to get one.
     */
    private static volatile FirebasePrefs instance;

    public static FirebasePrefs getInstance() {
        if (instance == null) {
            synchronized (FirebasePrefs.class) {
                if (instance == null) {
                    instance = new FirebasePrefs();
                }
            }
        }
        return instance;
    }

    private FirebasePrefs() {
    }

    public void setLastPermissionDialogTime(Context context, long value) {
        putLong(context, PREF_LAST_SHOW_PERMISSION_DIALOG_TIME, value);
    }

    public long getLastPermissionDialogTime(Context context) {
        return getLong(context,PREF_LAST_SHOW_PERMISSION_DIALOG_TIME, 0L);
    }

    public void setPermissionDialogCount(Context context, int count) {
        putInt(context, PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT, count);
    }

    public int getPermissionDialogCount(Context context) {
        return getInt(context,PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT, 0);
    }

    public void setFcmToken(Context context, String token) {
        putString(context, PREF_FCM_TOKEN, token);
    }

    public String getFcmToken(Context context) {
        // Returns an empty string when no token has been stored yet.
        return getString(context, PREF_FCM_TOKEN, "");
    }

    public void setNotificationData(Context context, String data) {
        putString(context, PREF_NOTIFICATION_DATA, data);
    }

    public String getNotificationData(Context context) {
        return getString(context, PREF_NOTIFICATION_DATA, "");
    }

    @Override
    public void putBoolean(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, STORAGE_NAME, key, value);
    }

    @Override
    public boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceUtils.getBoolean(context, STORAGE_NAME, key, defValue);
    }

    @Override
    public void putString(Context context, String key, String value){
        PreferenceUtils.putString(context, STORAGE_NAME, key, value);
    }

    @Override
    public String getString(Context context, String key, String defValue){
        return PreferenceUtils.getString(context, STORAGE_NAME, key, defValue);
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return PreferenceUtils.getInt(context, STORAGE_NAME, key, defValue);
    }

    @Override
    public void putInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, STORAGE_NAME, key, value);
    }

    @Override
    public void putBundle(Context context, Bundle bundle) {
        // Takes no key; the whole bundle goes to PreferenceUtils for the same storage, which
        // decides how its entries are keyed.
        PreferenceUtils.putBundle(context, STORAGE_NAME, bundle);
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        return PreferenceUtils.getLong(context, STORAGE_NAME, key, defValue);
    }

    @Override
    public void putLong(Context context, String key, long value) {
        PreferenceUtils.putLong(context, STORAGE_NAME, key, value);
    }
}
