package com.lanrato.riversdk.core.analytics;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;
import java.util.UUID;

/**
 * Entry to the SDK's analytics: each report goes through AnalyticsTracker, which adds the common
 * params, to Firebase Analytics and AppsFlyer.
 */
public class EventReporter {
    /**
     * Created on first use from the proxy's Application. Calling getInstance before
     * RiverSDKApplicationProxy.onCreate builds it with a null context.
     */
    private static volatile EventReporter instance;
    private final EventTracker tracker;
    /**
     * A random UUID with its four dashes removed, giving 32 hex characters. It stays fixed for the
     * life of the process.
     */
    private final String playId = UUID.randomUUID().toString().replace("-", "");

    private EventReporter(Context context) {
        tracker = new AnalyticsTracker(context, new ThirdPartySink());
    }

    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter(RiverSDKApplicationProxy.getApplication());
                }
            }
        }
        return instance;
    }

    /** Id of this run of the game, sent with every event. */
    public String getPlayId() {
        return playId;
    }

    public void reportEvent(String event, String eventKey, String json) {
        tracker.trackEventJson(event, eventKey, json);
    }

    /**
     * The overloads differ only by count. Four strings report a network error, three report a JSON
     * event.
     */
    public void reportEvent(String type, String eventKey, String json, String msg) {
        tracker.trackNetError(type, eventKey, json, msg);
    }

    public void reportEvent(String event, String eventKey, Map<String, Object> map) {
        tracker.trackEvent(event, eventKey, map);
    }

    /** A purchase failure of the purchase last given to reportPurchase. */
    public void reportEvent(Map<String, Object> map) {
        tracker.trackPurchaseFail(map);
    }

    /**
     * Same as reportEvent(Map): both report a failure of the last purchase.
     */
    public void report(Map<String, Object> map) {
        tracker.trackPurchaseFail(map);
    }

    public void reportPurchase(PurchaseInfo purchaseInfo) {
        tracker.setPurchaseInfo(purchaseInfo);
    }

    public void reportFunctionClick(Map<String, Object> map) {
        tracker.trackFloatviewClick(map);
    }

    public void trackLoadTime(String elapsedTime) {
        tracker.trackWebLoadTime(elapsedTime);
    }

    /**
     * Sends each event to Firebase Analytics (the payload's key and value as string params) and to
     * AppsFlyer (the same key and value as event values).
     */
    private static class ThirdPartySink implements EventSink {
        @Override
        public void sendEvent(Context context, String eventType, Map<String, Object> data) {
            Bundle params = new Bundle();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // Firebase gets every value through String.valueOf, so a null value becomes
                // "null". AppsFlyer gets the original map with its typed values.
                params.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
            FirebaseAnalytics.getInstance(context).logEvent(eventType, params);
            AppsFlyerLib.getInstance().trackEvent(context, eventType, data);
        }
    }
}
