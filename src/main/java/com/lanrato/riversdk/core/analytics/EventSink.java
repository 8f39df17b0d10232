package com.lanrato.riversdk.core.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Where the tracked events go.
 */
interface EventSink {
    /**
     * The Context is passed on each call, so a sink keeps none. data already holds the common
     * params that AnalyticsTracker adds.
     */
    void sendEvent(Context context, String eventType, Map<String, Object> data);
}
