/*
 * Reads device properties such as model, identifiers, battery level, locale and time zone, each as
 * a String. Methods that touch system services catch their exceptions and return an empty string,
 * and the Build-based ones map null to an empty string, so callers always get a non-null value.
 */
package com.lanrato.riversdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备信息，SdkInformation初始化时读取
 */
public class DeviceInfo {

    /**
     * 设备平台标识
     */
    public static String getDevicePlate() {
        return "android";
    }

    public static String getPhoneModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        try {
            // ANDROID_ID can come back null, which is returned as an empty string.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * IMEI；没有权限或系统不允许读取时返回空串
     */
    public static String getImei(Context context) {
        try {
            // The permission is checked first, so the method returns empty instead of throwing a
            // SecurityException when READ_PHONE_STATE is not granted.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei can still throw on newer system versions even with the permission; the catch
            // turns that into an empty string.
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTimeZone() {
        // Returns the zone name, e.g. Europe/Paris, not an offset such as +01:00.
        return TimeZone.getDefault().getID();
    }

    /**
     * 电量百分比
     */
    public static String getBattery(Context context) {
        try {
            // A null receiver returns the last sticky battery broadcast without registering
            // anything, so nothing needs unregistering.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    // Integer division rounds down: level 45 with scale 50 gives "90". A missing
                    // extra (-1) or a zero scale skips this and returns an empty string, so it
                    // never divides by zero.
                    return String.valueOf(level * 100 / scale);
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getLanguage() {
        // ISO language code of the default locale, e.g. "en"; it can be empty.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }
}
