// Stand-in for Bugly's crash reporter, which can't be had here: it logs the app id and the user id
// the game sets; no report is sent anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i(TAG, "initCrashReport appId=" + appId + " debug=" + debug);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }
}
