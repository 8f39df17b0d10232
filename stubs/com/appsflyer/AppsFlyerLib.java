// Stand-in for the AppsFlyer SDK (not available here). It records tracked events (getTrackedEvents)
// and attributes the install from the store's install referrer, which onInstallReferrer receives:
// a referrer naming a media source (utm_source or pid) makes the install "Non-organic", none makes it
// "Organic". Each startTracking (an app launch) sends the conversion data to the listener;
// is_first_launch is "true" only on the install's first launch.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String PREFS = "appsflyer-data";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final List<Map<String, Object>> trackedEvents = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean debugLog;
    private AFLogger.LogLevel logLevel = AFLogger.LogLevel.NONE;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The level is only stored and nothing here logs, whereas the SDK prints its log when enabled.
     */
    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        logLevel = level;
    }

    public synchronized AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    /** The store's install referrer, e.g. "utm_source=ads&utm_campaign=spring". */
    public static void onInstallReferrer(Context context, String referrer) {
        prefs(context).edit().putString("referrer", referrer).apply();
    }

    public synchronized void startTracking(Context context, String key) {
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(key) || !key.equals(devKey)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onInstallConversionFailure("AppsFlyer dev key is missing or does not match init");
                }
            });
            return;
        }
        SharedPreferences prefs = prefs(context);
        Uri referrer = Uri.parse("?" + prefs.getString("referrer", ""));
        String source = referrer.getQueryParameter("utm_source");
        if (TextUtils.isEmpty(source)) {
            source = referrer.getQueryParameter("pid");
        }
        long installTime = prefs.getLong("installTime", 0L);
        boolean firstLaunch = installTime == 0L;
        if (firstLaunch) {
            installTime = System.currentTimeMillis();
            prefs.edit().putLong("installTime", installTime).apply();
        }
        final Map<String, String> data = new HashMap<>();
        data.put("af_status", TextUtils.isEmpty(source) ? "Organic" : "Non-organic");
        if (!TextUtils.isEmpty(source)) {
            data.put("media_source", source);
            data.put("campaign", referrer.getQueryParameter("utm_campaign"));
        }
        data.put("is_first_launch", String.valueOf(firstLaunch));
        data.put("install_time", String.valueOf(installTime));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallConversionDataLoaded(data);
            }
        });
    }

    /**
     * Events only stay in this list; the SDK sends each one to its servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> event = new HashMap<>();
        if (eventValues != null) {
            event.putAll(eventValues);
        }
        event.put("eventName", eventName);
        trackedEvents.add(event);
    }

    /** Tracked events, oldest first: each holds its values plus "eventName". */
    public List<Map<String, Object>> getTrackedEvents() {
        return trackedEvents;
    }

    /** The install's id: its first-use time in milliseconds and a random number, kept for the install. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
