/*
 * Groups small static helpers: second-based timestamps, Activity and Dialog checks, the
 * advertising ID, whole-day differences and a click debouncer. The only shared state is
 * lastClickTime, which isFastClick reads and writes under the class lock. Several methods are
 * aliases that forward to another.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 时间戳、广告id（gpid）以及Activity、Dialog的通用判断
 */
public class IdUtils {

    private static final String TAG = "IdUtils";
    private static final long FAST_CLICK_INTERVAL = 1000L;
    /**
     * 86,400,000 milliseconds in one day.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * elapsedRealtime of the previous isFastClick call; 0 means no click has been seen yet.
     */
    private static long lastClickTime = 0;

    /**
     * 当前时间戳（秒），请求参数timeStamp和签名使用同一个值
     */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds, e.g. 1700000000999 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 同getTimeStamp
     */
    public static String getTimestamp() {
        return getTimeStamp();
    }

    /**
     * Activity存在且没有结束或销毁
     */
    public static boolean isActivityValid(Activity activity) {
        // Both flags are checked because an Activity that is finishing or already destroyed cannot
        // safely show a dialog.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 同isActivityValid
     */
    public static boolean isActivityAlive(Activity activity) {
        return isActivityValid(activity);
    }

    /**
     * 安全关闭对话框
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            // isShowing skips dialogs already closed; dismiss can still throw if the owning window
            // is gone, and that is logged and ignored.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "dismissDialog error:" + e.getMessage());
        }
    }

    /**
     * Google广告id（gpid），会阻塞，不能在主线程调用；获取失败返回空串
     */
    public static String getGpid(Context context) {
        try {
            // The application context is passed so the blocking call does not hold on to an
            // Activity.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            if (info != null && info.getId() != null) {
                return info.getId();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getGpid error:" + e.getMessage());
        }
        return "";
    }

    /**
     * 同getGpid
     */
    public static String getServerUrl(Context context) {
        return getGpid(context);
    }

    /**
     * 距离安装时间的整天数
     */
    public static int getDaysSince(long installTimeMillis) {
        // Integer division truncates: 47 hours since install gives 1 day. An install time in the
        // future gives 0 or a negative count.
        return (int) ((System.currentTimeMillis() - installTimeMillis) / DAY_MILLIS);
    }

    /**
     * 短时间内重复点击时返回true
     */
    public static synchronized boolean isFastClick() {
        // elapsedRealtime is used so changes to the wall clock do not affect the interval.
        long now = SystemClock.elapsedRealtime();
        // The first call is never fast; later calls count as fast when less than 1000 ms passed
        // since the previous one. The time is updated even for a fast click, so steady taps every
        // 900 ms stay blocked.
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
