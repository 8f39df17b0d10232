/*
 * Shows short toasts from a string resource name or from literal text. The display is posted to
 * the main thread through TaskExecutor, so these can be called from any thread.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 在主线程弹出Toast
 */
public class ToastUtil {

    /**
     * 按字符串资源名弹出Toast
     */
    public static void toastByResName(Context context, String stringResName) {
        if (context == null) {
            return;
        }
        // A missing resource yields an empty string, which toastByData ignores, so nothing is
        // shown.
        toastByData(context, ResourceUtils.getString(context, stringResName));
    }

    /**
     * 弹出给定文本
     */
    public static void toastByData(Context context, final String text) {
        if (context == null || StringUtils.isEmpty(text)) {
            return;
        }
        // The application context is captured so the queued Runnable does not keep an Activity
        // alive.
        final Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
