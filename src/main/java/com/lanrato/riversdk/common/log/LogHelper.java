/*
 * Wraps android.util.Log behind a static on/off switch and a configurable tag prefix. init sets
 * both, and setDebugable changes only the switch. Each of d, i, w and e checks the switch before
 * building the tag as prefix_tag. Logging starts disabled, so nothing is written until init or
 * setDebugable turns it on.
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

/**
 * SDK日志工具：关闭时不输出任何日志（请求参数和订单数据都会经过这里）
 */
public class LogHelper {

    /**
     * Tag prefix; assigned by the SDK at init, so it is not final.
     */
    public static String LOG_TAG = "RiverSDK";

    /**
     * volatile so a change made on one thread is seen at once by code logging on other threads.
     */
    private static volatile boolean enabled = false;

    /**
     * 设置日志前缀和开关
     */
    public static void init(String logTag, boolean isEnabled) {
        // A null or empty tag keeps the current prefix, but the switch is still applied.
        if (logTag != null && logTag.length() > 0) {
            LOG_TAG = logTag;
        }
        enabled = isEnabled;
    }

    /**
     * 运行时打开或关闭日志
     */
    public static void setDebugable(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf makes a null message print as the text "null".
            Log.d(buildTag(tag), String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(buildTag(tag), String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(buildTag(tag), String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(buildTag(tag), String.valueOf(msg));
        }
    }

    private static String buildTag(String tag) {
        // For example the prefix RiverSDK and the tag FileUtils give RiverSDK_FileUtils.
        return LOG_TAG + "_" + tag;
    }
}
