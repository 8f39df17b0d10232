/*
 * Builds analytics events by merging shared account, game and request fields into a property map,
 * turning that map into a JSON string with Gson, wrapping it in a one-entry map under a category
 * key, and passing it to the EventSink under a custom event name. Every track method goes through
 * addCommonParams and then sendEvent. setPurchaseInfo and setUserType store state that
 * trackPurchaseFail and trackAuthFail read later, so they must be called first. A stored order is
 * reported as failed at most once.
 */
package com.lanrato.riversdk.core.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义统计事件上报，上报前补充公共参数
 */
class AnalyticsTracker implements EventTracker {
    public static final String TAG = "g";

    private Context context;
    private EventSink eventSink;
    private PurchaseInfo purchaseInfo;
    /**
     * Set by setPurchaseInfo and cleared once a failure event is sent, so repeated
     * trackPurchaseFail calls report one failure per stored order; a reward order leaves it set.
     */
    private boolean purchasePending;
    /**
     * trackAuthFail needs this set first, because getAuthType switches on it and a switch on a
     * null enum throws NullPointerException.
     */
    private UserType userType;

    public AnalyticsTracker(Context context, EventSink eventSink) {
        this.context = context;
        this.eventSink = eventSink;
    }

    /**
     * 发送统计消息
     *
     * @param context
     * @param type    event type
     * @param data
     */
    public void sendEvent(Context context, String type, Map<String, Object> data) {
        // With no sink the event is dropped silently; callers get no signal.
        if (eventSink != null) {
            eventSink.sendEvent(context, type, data);
        }
    }

    /**
     * 设置未完成支付订单信息
     *
     * @param purchaseInfo
     */
    @Override
    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        purchasePending = true;
    }

    /**
     * 记录最后一次使用的登录渠道
     *
     * @param authType
     */
    @Override
    public void setUserType(UserType authType) {
        this.userType = authType;
    }

    @Override
    public void trackPurchaseFail(Map<String, Object> map) {
        // Nothing is sent unless an order was stored and has not been reported yet.
        if (purchasePending && purchaseInfo != null) {
            String isReward = purchaseInfo.isReward();
            // Orders marked as reward with "1" are never reported and stay pending.
            if ("1".equals(isReward)) {
                return;
            }

            // The caller's map is changed in place. Purchase fields are added after the common
            // ones, so a purchase value replaces a common value under the same key.
            addCommonParams(map);
            addPurchaseInfo(map);
            String eventValue = new Gson().toJson(map);
            String eventKey = SdkInformation.getInstance().getSdkBundle().getStringData("RiverSDK.Store");
            // The store name read from the SDK bundle becomes the wrapper key; if it is missing or
            // empty, "googlePlay" is used.
            if (TextUtils.isEmpty(eventKey)) {
                eventKey = "googlePlay";
            }

            Map<String, Object> data = new HashMap<>();
            data.put(eventKey, eventValue);
            LogHelper.i(TAG, "trackPurchaseFailEvent eventKey=" + eventKey + ", eventValue=" + eventValue);
            sendEvent(context, "custom_purchase_failed", data);
            purchasePending = false;
        }
    }

    /**
     * 登录失败统计
     */
    @Override
    public void trackAuthFail(Map<String, Object> map) {
        // getAuthType returns "" for any login type without a case, and then no event is sent.
        String eventKey = getAuthType(userType);
        if (!TextUtils.isEmpty(eventKey)) {
            //common params
            addCommonParams(map);
            // The caller's map is changed in place by addCommonParams above.
            String eventValue = new Gson().toJson(map);
            Map<String, Object> data = new HashMap<>();
            data.put(eventKey, eventValue);
            LogHelper.i(TAG, "trackAuthFailEvent eventKey=" + eventKey + ", eventValue=" + eventValue);
            sendEvent(context, "custom_login_failed", data);
        }
    }

    /**
     * 统计webview错误
     *
     * @param url
     * @param description
     * @param code
     */
    @Override
    public void trackWebError(String url, String description, int code) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        map.put("description", description);
        map.put("code", code);
        addCommonParams(map);
        // url, description and code are added before the common params, so a common field with the
        // same name replaces them.
        String eventValue = new Gson().toJson(map);
        Map<String, Object> data = new HashMap<>();
        data.put("webview", eventValue);
        LogHelper.i(TAG, "trackWebErrorEvent eventKey=webview, eventValue=" + eventValue);
        sendEvent(context, "custom_web_load_failed", data);
    }

    /**
     * 统计webview加载时长
     *
     * @param elapsedTime
     */
    @Override
    public void trackWebLoadTime(String elapsedTime) {
        Map<String, Object> map = new HashMap<>();
        addCommonParams(map);
        Gson gson = new Gson();
        // elapsedTime must be a JSON object string. Its keys are applied after the common params
        // and replace any with the same name. Gson reads untyped numbers as doubles, so 1500 is
        // written back as 1500.0.
        map.putAll(gson.fromJson(elapsedTime, Map.class));
        String eventValue = gson.toJson(map);
        Map<String, Object> data = new HashMap<>();
        data.put("load_time", eventValue);
        LogHelper.i(TAG, "trackWebLoadTime eventKey=load_time, eventValue=" + eventValue);
        sendEvent(context, "custom_web_load_time", data);
    }

    /**
     * 网络连接统计
     *
     * @param map
     */
    @Override
    public void trackNetElapsed(Map<String, Object> map) {
        addCommonParams(map);
        String eventValue = new Gson().toJson(map);
        Map<String, Object> data = new HashMap<>();
        data.put("net_connect", eventValue);
        LogHelper.i(TAG, "trackNetElapsedTime eventKey=net_connect, eventValue=" + eventValue);
        sendEvent(context, "custom_api_elapsed_time", data);
    }

    @Override
    public void trackPlayTime(long elapsedTime) {
        Map<String, Object> map = new HashMap<>();
        addCommonParams(map);
        // elapsedTime is treated as epoch milliseconds, not a duration. For example, 60000 becomes
        // "1970-01-01 00:01:00" in UTC and shifts with the device time zone.
        map.put("play_time", formatTime(elapsedTime));
        String eventValue = new Gson().toJson(map);
        Map<String, Object> data = new HashMap<>();
        data.put("play_time", eventValue);
        LogHelper.i(TAG, "trackPlayTime eventKey=play_time, eventValue=" + eventValue);
        sendEvent(context, "custom_play_time", data);
    }

    private String formatTime(long timeMills) {
        Date date = new Date(timeMills);
        // The pattern uses the device's default locale and time zone. A new formatter is built on
        // each call, so no instance is shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    @Override
    public void trackFloatviewClick(Map<String, Object> map) {
        addCommonParams(map);
        String eventValue = new Gson().toJson(map);
        Map<String, Object> data = new HashMap<>();
        data.put("floatview", eventValue);
        LogHelper.i(TAG, "trackFloatviewClickEvent eventKey=floatview, eventValue=" + eventValue);
        sendEvent(context, "custom_floatview", data);
    }

    @Override
    public void trackEventJson(String event, String eventKey, String json) {
        Map<String, Object> map = new HashMap<>();
        addCommonParams(map);
        Gson gson = new Gson();
        // With a null or empty json only the common params are sent; otherwise the json keys
        // replace common params with the same name.
        if (!TextUtils.isEmpty(json)) {
            map.putAll(gson.fromJson(json, Map.class));
            String eventValue = gson.toJson(map);
            Map<String, Object> data = new HashMap<>();
            data.put(eventKey, eventValue);
            LogHelper.i(TAG, "trackEvent eventName=" + event + ", key=" + eventKey + ", properities=" + eventValue);
            sendEvent(context, event, data);
        } else {
            String eventValue = gson.toJson(map);
            Map<String, Object> data = new HashMap<>();
            data.put(eventKey, eventValue);
            LogHelper.i(TAG, "trackEvent eventName=" + event + ", key=" + eventKey + ", properities=" + eventValue);
            sendEvent(context, event, data);
        }
    }

    @Override
    public void trackEvent(String event, String eventKey, Map<String, Object> map) {
        // The caller's map gets the common params in place before it is serialized.
        addCommonParams(map);
        String eventValue = new Gson().toJson(map);
        Map<String, Object> data = new HashMap<>();
        data.put(eventKey, eventValue);
        LogHelper.i(TAG, "trackEvent eventName=" + event + ", key=" + eventKey + ", properities=" + eventValue);
        sendEvent(context, event, data);
    }

    @Override
    public void trackNetError(String type, String eventKey, String json, String message) {
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        // msg is put first, so a common param named msg would replace it, and the json keys then
        // replace both.
        map.put("msg", message);
        addCommonParams(map);
        if (!TextUtils.isEmpty(json)) {
            map.putAll(gson.fromJson(json, Map.class));
            String eventValue = gson.toJson(map);
            Map<String, Object> data = new HashMap<>();
            data.put(eventKey, eventValue);
            LogHelper.i(TAG, "trackNetErrorEvent eventName=" + type + ", key=" + eventKey + ", properities=" + eventValue);
            sendEvent(context, type, data);
        } else {
            String eventValue = gson.toJson(map);
            Map<String, Object> data = new HashMap<>();
            data.put(eventKey, eventValue);
            LogHelper.i(TAG, "trackNetErrorEvent eventName=" + type + ", key=" + eventKey + ", properities=" + eventValue);
            sendEvent(context, type, data);
        }
    }

    /**
     * 获取当前已选择的渠道type
     *
     * @param authType
     * @return
     */
    private String getAuthType(UserType authType) {
        // Maps the last login channel to the wrapper key for login-failure events; unmatched types
        // return "".
        String type = "";
        switch (authType) {
            case NORMAL_TYPE:
                type = "dirlogin";
                break;
            case GOOGLE_TYPE:
                type = "google";
                break;
            case FACEBOOK_TYPE:
                type = "facebook";
                break;
            case MIGRATE_CODE:
                type = "migrate_code";
                break;
            case TWITTER_TYPE:
                type = "twitter";
                break;
            case LINE_TYPE:
                type = "line";
                break;
            case NAVER_TYPE:
                type = "naver";
                break;
            case HUAWEI_TYPE:
                type = "huawei";
                break;
        }
        return type;
    }

    private void addCommonParams(Map<String, Object> map) {

        // The entries of a new RequestEntity are copied first, so the account, game and time
        // fields below replace any entries from it with the same name.
        map.putAll(new RequestEntity());
        String accountId = UserInformation.getInstance().getAccountId();
        String accountName = UserInformation.getInstance().getAccountName();
        String productId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        // The timestamp is taken on each call, in milliseconds since the epoch.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        map.put("loginAccount", accountName);
        map.put("gameId", productId);
        map.put("gameCode", gameCode);
        map.put("userId", accountId);
        map.put("timeStamp", timeStamp);
        map.put("play_id", EventReporter.getInstance().getPlayId());
    }

    /**
     * 添加支付等附加参数
     *
     * @param map
     */
    private void addPurchaseInfo(Map<String, Object> map) {
        // With no stored order the map is left as it is.
        if (purchaseInfo != null) {
            map.put("productId", purchaseInfo.getProductId());
            map.put("serverId", purchaseInfo.getServerId());
            map.put("roleId", purchaseInfo.getRoleId());
            map.put("roleName", purchaseInfo.getRoleName());
            map.put("roleLevel", purchaseInfo.getRoleLevel());
            map.put("cpOrderId", purchaseInfo.getCpOrderId());
            map.put("remark", purchaseInfo.getRemark());
            map.put("isReward", purchaseInfo.isReward());
        }
    }
}
