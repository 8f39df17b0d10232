// Stand-in for the ad-attribution SDK (not available here). On each activity creation it starts
// AppsFlyer tracking when AppsFlyer is configured, and reports the AdWords install conversion once
// per install when AdWords is configured (recorded in getAdWordsConversions()).
package com.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ad.sdk.config.ADConfig;
import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ADManager {
    private static final ADManager instance = new ADManager();
    private static final List<String> adWordsConversions = Collections.synchronizedList(new ArrayList<String>());
    private ADConfig config = new ADConfig();

    public static void init(ADConfig adConfig) {
        instance.config = adConfig;
    }

    public static ADManager getInstance() {
        return instance;
    }

    /** AppsFlyer's id of this install, or "" when AppsFlyer is not configured. */
    public String getAppsFlyerUniqueId(Context context) {
        return config.isAppsFlyerEnabled() ? AppsFlyerLib.getInstance().getAppsFlyerUID(context) : "";
    }

    public void onCreate(Activity activity) {
        if (config.isAppsFlyerEnabled()) {
            AppsFlyerLib.getInstance().startTracking(activity.getApplicationContext(), config.getAppsFlyerDevKey());
        }
        if (config.isAdWordsEnabled()) {
            SharedPreferences prefs = activity.getSharedPreferences("ad-sdk", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("adWordsInstallReported", false)) {
                adWordsConversions.add(config.getAdWordsAppId() + "|" + config.getAdWordsLabel() + "|" + config.getAdWordsValue());
                prefs.edit().putBoolean("adWordsInstallReported", true).apply();
            }
        }
    }

    /** "appId|label|value" of each AdWords install conversion reported. */
    public static List<String> getAdWordsConversions() {
        return adWordsConversions;
    }
}
