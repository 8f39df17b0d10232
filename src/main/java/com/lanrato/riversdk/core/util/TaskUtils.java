/*
 * Two notification helpers: one reports whether the app's notifications are enabled, and the other
 * opens the system page where the user can change that setting.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 通知权限相关
 */
public class TaskUtils {
    private static final String TAG = "TaskUtils";

    /**
     * 应用的通知是否开启
     */
    public static boolean isPermissionGranted(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null NotificationManager counts as notifications not enabled.
        return nm != null && nm.areNotificationsEnabled();
    }

    /**
     * 打开本应用的通知设置页
     */
    public static void openNotificationSettings(Activity activity) {
        try {
            // Any exception while starting the settings screen, such as no activity handling the
            // action, is logged and swallowed. Callers get no sign that the screen did not open.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "openNotificationSettings error:" + e.getMessage());
        }
    }
}
