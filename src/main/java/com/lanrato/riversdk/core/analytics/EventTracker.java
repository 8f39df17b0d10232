package com.lanrato.riversdk.core.analytics;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

/**
 * The SDK's custom analytics events; each is sent as one event name with a key holding a JSON payload.
 */
interface EventTracker {
    /**
     * Kept for trackPurchaseFail, which reports the failure against the last purchase set here.
     */
    void setPurchaseInfo(PurchaseInfo purchaseInfo);

    void setUserType(UserType userType);

    /**
     * map describes the failure only. The purchase itself comes from setPurchaseInfo.
     */
    void trackPurchaseFail(Map<String, Object> map);

    void trackAuthFail(Map<String, Object> map);

    void trackWebError(String url, String description, int code);

    void trackWebLoadTime(String elapsedTime);

    void trackNetElapsed(Map<String, Object> map);

    void trackPlayTime(long elapsedTime);

    void trackFloatviewClick(Map<String, Object> map);

    void trackEventJson(String event, String eventKey, String json);

    void trackEvent(String event, String eventKey, Map<String, Object> map);

    void trackNetError(String type, String eventKey, String json, String message);
}
