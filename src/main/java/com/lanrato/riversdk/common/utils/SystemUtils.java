/*
 * Reports connectivity from the active network in ConnectivityManager; a missing service or any
 * exception counts as no network.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class SystemUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 网络类型：WIFI、MOBILE等，无网络时为NONE
     */
    public static String getNetType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected, for example one still connecting, also gives
        // NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Uses the same connected test as getNetType.
        return info != null && info.isConnected();
    }
}
