/*
 * Sends the floating-window requests to the SDK server: fetching the red-point and floating-window
 * switches, clearing a red point, reporting a click and claiming a share reward. Three of the four
 * calls build a Bundle holding game_id, an action name and a params entry. The params entry is a
 * JSON string with the device key, the account name and any call-specific fields, and these three
 * are POSTed to one shared execute endpoint through HttpRequestManager. The click report instead
 * sends flat fields by GET to a separate collection endpoint. Replies are read through result, msg
 * and code, and only the fetch and share calls pass the outcome back to a ResultCallback.
 */
package com.lanrato.riversdk.gm99.server;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.request.HttpRequestManager;

import org.json.JSONObject;

/**
 * @Description:   悬浮窗请求接口
 */
public class FloatViewRequestUtil {

    /**
     * Log tag shared by every request in this class.
     */
    public static final String FLOAT_VIEW_TAG = "FloatViewRequestUtil";

    /**
     * 悬浮窗获取sdk配置
     */
    public final static String ACTION_GET_SDK_PARAM = "get_sdk_param";

    /**
     * 悬浮窗点击消红点
     */
    public final static String ACTION_CLEAR_RED_POINT = "clear_red_point";

    /**
     * Facebook分享得奖励逻辑接口
     */
    public final static String ACTION_FB_SHARE = "fb_share";

    /**
     * 获取红点、悬浮窗功能开关
     */
    public static void fetchSdkParams(Context context, final ResultCallback<JSONObject> callback) {
        String productId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");

        // The request carries three fields: game_id, params (a JSON string rather than nested
        // Bundle entries) and the action name.
        Bundle params = new Bundle();
        params.putString("game_id", productId);
        JSONObject deviceInfoJson = new JSONObject();
        // A failing put is only printed, and the request still goes out with whatever fields were
        // set before it.
        try {
            deviceInfoJson.put("device", SdkInformation.getInstance().getDeviceKey());
            deviceInfoJson.put("user", UserInformation.getInstance().getAccountName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.putString("params", deviceInfoJson.toString());
        params.putString("action", ACTION_GET_SDK_PARAM);
        // Turns the raw reply into the caller's three outcomes: result 1 gives onSuccess with the
        // data object, any other result gives onFailure with the reply's code and msg, and a
        // transport error gives onError.
        ApiCallback<JSONObject> requestCallback = new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                LogHelper.i(FLOAT_VIEW_TAG, "getFunctionList[url = " + ACTION_GET_SDK_PARAM + "] result = "
                        + (json == null ? "null" : json.toString()));
                // A null reply is only logged, so the caller's callback is not invoked in that
                // case.
                if (json != null) {
                    // optInt returns 0 for a missing key, so a reply without result falls into the
                    // failure branch; a missing code likewise reaches onFailure as 0, and a
                    // missing msg reaches it as an empty string.
                    int result = json.optInt("result");
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    if (result == 1) {
                        LogHelper.i(FLOAT_VIEW_TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] callbackSuccess!");
                        JSONObject data = json.optJSONObject("data");
                        // The status passed on is the literal 1, not the reply's code, and data is
                        // null when the reply has no data object.
                        callback.onSuccess(1, data);
                    } else {
                        LogHelper.i(FLOAT_VIEW_TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void callbackError(String exceptionMsg) {
                LogHelper.e(FLOAT_VIEW_TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] callbackError! msg = " + exceptionMsg);
                // Transport errors are reported with the fixed code 10001 and the message from the
                // HTTP layer.
                callback.onError(10001, exceptionMsg);
            }
        };

        RequestEntity requestEntity = new RequestEntity(params);
        // The request is posted with the application context, not the context passed in.
        HttpRequestManager.getInstance().doPostRequest(context.getApplicationContext(), "https://eventsapi.gameportal.example/river_sdk/execute", requestEntity, requestCallback);
    }

    /**
     * 消除红点
     */
    public static void clearRedPoint(Activity activity, String configId) {
        String productId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");

        Bundle params = new Bundle();
        params.putString("game_id", productId);
        // Same payload shape as fetchSdkParams, with config_id added inside the JSON.
        JSONObject deviceInfoJson = new JSONObject();
        try {
            deviceInfoJson.put("device", SdkInformation.getInstance().getDeviceKey());
            deviceInfoJson.put("user", UserInformation.getInstance().getAccountName());
            deviceInfoJson.put("config_id", configId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.putString("params", deviceInfoJson.toString());
        params.putString("action", ACTION_CLEAR_RED_POINT);
        // The outcome is only logged and nothing reaches the caller. The anonymous class captures
        // configId, so the parameter must stay effectively final.
        ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                LogHelper.i(FLOAT_VIEW_TAG, "setUnreadState[configId = " + configId + "] result = "
                        + (json == null ? "null" : json.toString()));
                if (json != null) {
                    int result = json.optInt("result");
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    if (result == 1) {
                        LogHelper.i(FLOAT_VIEW_TAG, "setUnreadState[configId = " + configId + "] callbackSuccess!");
                    } else {
                        LogHelper.i(FLOAT_VIEW_TAG, "setUnreadState[configId = " + configId + "] fail! msg = " + msg + " code = " + code);
                    }
                }
            }

            @Override
            public void callbackError(String exceptionMsg) {
                LogHelper.i(FLOAT_VIEW_TAG, "setUnreadState[configId = " + configId + "] callbackError! msg = " + exceptionMsg);
            }
        };

        RequestEntity requestEntity = new RequestEntity(params);
        // Unlike the other calls, this request is given the activity itself rather than its
        // application context.
        HttpRequestManager.getInstance().doPostRequest(activity, "https://eventsapi.gameportal.example/river_sdk/execute", requestEntity, callback);
    }

    /**
     * 活动上报
     */
    public static void reportClick(Context context, String ext, String e2, String e1) {
        String productId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");

        // Fields go out flat rather than as a JSON params string, with a fixed id of "10" and no
        // action name.
        Bundle params = new Bundle();
        params.putString("gid", productId);
        params.putString("la", UserInformation.getInstance().getAccountName());
        params.putString("id", "10");
        params.putString("ext", ext);
        // The method's second argument is sent as e2 and its third as e1, so callers must pass
        // them in that order.
        params.putString("e1", e1);
        params.putString("e2", e2);
        // Outcomes are only logged; the caller gets no result back.
        ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                LogHelper.i(FLOAT_VIEW_TAG, "reportClick[url = https://collectdata.gameportal.example/ps.gif] result = "
                        + (json == null ? "null" : json.toString()));
                if (json != null) {
                    int result = json.optInt("result");
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    if (result == 1) {
                        LogHelper.i(FLOAT_VIEW_TAG, "reportClick[url = https://collectdata.gameportal.example/ps.gif] callbackSuccess!");
                    } else {
                        LogHelper.i(FLOAT_VIEW_TAG, "reportClick[url = https://collectdata.gameportal.example/ps.gif] fail! msg = " + msg);
                    }
                }
            }

            @Override
            public void callbackError(String exceptionMsg) {
                LogHelper.e(FLOAT_VIEW_TAG, "reportClick[url = https://collectdata.gameportal.example/ps.gif] callbackError! msg = " + exceptionMsg);
            }
        };

        RequestEntity requestEntity = new RequestEntity(params);
        // Unlike the other calls, this one is a GET to a separate collection endpoint.
        HttpRequestManager.getInstance().doGetRequest(context.getApplicationContext(), "https://collectdata.gameportal.example/ps.gif", requestEntity, callback);
    }

    /**
     * 获取Facebook分享 - 得奖励
     */
    public static void requestShareReward(Context context, RoleInfo info,final ResultCallback<JSONObject> callback){
        String productId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");

        Bundle params = new Bundle();
        params.putString("game_id", productId);
        JSONObject deviceInfoJson = new JSONObject();
        // Each role field falls back to an empty string when info is null, so the request is still
        // sent with no role data.
        try {
            deviceInfoJson.put("device", SdkInformation.getInstance().getDeviceKey());
            deviceInfoJson.put("user", UserInformation.getInstance().getAccountName());
            deviceInfoJson.put("role_name", info == null ? "" : info.getRoleName());
            deviceInfoJson.put("role_id", info == null ? "" :info.getRoleId());
            deviceInfoJson.put("role_level", info == null ? "" :info.getRoleLevel());
            deviceInfoJson.put("sid", info == null ? "" : info.getServerId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.putString("params", deviceInfoJson.toString());
        params.putString("action", ACTION_FB_SHARE);
        // Reply handling matches fetchSdkParams: result 1 gives onSuccess(1, data), another result
        // gives onFailure(code, msg), a transport error gives onError(10001, message), and a null
        // reply reaches no callback.
        ApiCallback<JSONObject> requestCallback = new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                LogHelper.i(FLOAT_VIEW_TAG, "doRequest[url = " + ACTION_GET_SDK_PARAM + "] result = "
                        + (json == null ? "null" : json.toString()));
                if (json != null) {
                    int result = json.optInt("result");
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    if (result == 1) {
                        LogHelper.i(FLOAT_VIEW_TAG, "getShareReward callbackSuccess!");
                        JSONObject data = json.optJSONObject("data");
                        callback.onSuccess(1,data);
                    } else {
                        LogHelper.i(FLOAT_VIEW_TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(code,msg);
                    }
                }
            }

            @Override
            public void callbackError(String exceptionMsg) {
                LogHelper.e(FLOAT_VIEW_TAG, "getShareReward callbackError! msg = " + exceptionMsg);
                callback.onError(10001,exceptionMsg);
            }
        };

        RequestEntity requestEntity = new RequestEntity(params);
        HttpRequestManager.getInstance().doPostRequest(context.getApplicationContext(), "https://eventsapi.gameportal.example/river_sdk/execute", requestEntity, requestCallback);
    }
}
