/*
 * Builds a new JSONObject of build and display properties on each collect call, using the
 * application context taken in the constructor.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

/**
 * 收集设备系统信息，作为customUserId随请求上报
 */
public class SystemInfoCollector {

    private final Context context;

    public SystemInfoCollector(Context context) {
        // Keeping the application context means the collector never holds an Activity alive.
        this.context = context.getApplicationContext();
    }

    public JSONObject collect() {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("device", Build.DEVICE);
            info.put("sdkInt", Build.VERSION.SDK_INT);
            info.put("release", Build.VERSION.RELEASE);
            // Only the first ABI in the list is reported, or an empty string if the list is empty.
            info.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            info.put("density", dm.densityDpi);
        } catch (Exception ignored) {
        }
        // A null Build value makes put drop that key. If a put throws, the keys added before it
        // are kept and the partial object is returned.
        return info;
    }
}
