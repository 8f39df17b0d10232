// Stand-in for the Facebook Android SDK (not available here): holds the application id and the
// application context once the SDK is initialised.
package com.facebook;

import android.content.Context;
import android.text.TextUtils;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void setApplicationId(String appId) {
        applicationId = appId;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    /** The SDK only counts as initialised with a context and a non-empty application id. */
    public static void sdkInitialize(Context context) {
        // Unlike the SDK, this stub never reads the application id from the manifest.
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null && !TextUtils.isEmpty(applicationId);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
