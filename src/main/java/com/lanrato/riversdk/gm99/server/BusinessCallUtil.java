/*
 * Sends the SDK's business requests to the game's backend servers and turns each JSON reply into a
 * ResultCallback call. Each method reads the game ids from the shared SdkInformation config and
 * the account from UserInformation, packs the form fields into a Bundle wrapped in a
 * RequestEntity, and posts it through the HttpRequestManager singleton. Four of the seven methods
 * add a timestamp and a sign made by EncryptUtil.encode over a concatenation of values, so both
 * the order and the exact values must match what the server rebuilds. Every callbackError handler
 * calls onError with code 10001, and a null reply reaches none of the callback's methods.
 */
package com.lanrato.riversdk.gm99.server;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.common.utils.PackageUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.request.HttpRequestManager;
import com.lanrato.riversdk.gm99.constant.RequestPaths;

import org.json.JSONObject;

public class BusinessCallUtil {
    public static final String TAG = "BusinessCallUtil";
    public static final String ACTION_GET_SDK_PARAM = "get_sdk_param";
    public static final String ACTION_CLEAR_RED_POINT = "clear_red_point";
    /**
     * ACTION_FB_SHARE is sent as the action field of getShareReward; ACTION_GET_SDK_PARAM appears
     * there only inside a log label.
     */
    public static final String ACTION_FB_SHARE = "fb_share";

    //是否显示第三方充值入口
    public static void getThirdPaymentStatus(final Activity activity, String serverId, String productId, String roleId,
                                             String roleName, String roleLevel, final ResultCallback<JSONObject> callback) {
        // The sign concatenates the values in the order below, and the server must rebuild it in
        // that same order.
        LogHelper.i(TAG, "doGetThirdPaymentStatus serverId = " + serverId + " productId = " + productId +
                " roleId = " + roleId + " roleName = " + roleName + " roleLevel:" + roleLevel);
        // The one timestamp feeds both the timeStamp field and the sign; a second call to
        // getTimeStamp could make the two differ and the sign would no longer match the sent
        // fields.
        String timeStamp = TimeUtils.getTimeStamp();
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // The device key and the account name are hashed into the sign but are not sent as fields
        // of this request.
        String deviceId = SdkInformation.getInstance().getDeviceKey();
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("serverId", serverId);
        bundle.putString("productId", productId);
        // sign of (secret key+ gameId + serverId + roleLevel+ deviceId+ loginName +productId+timeStamp )
        bundle.putString("sign", EncryptUtil.encode(secretKey + gameId + serverId + roleLevel + deviceId + UserInformation.getInstance().getAccountName() + productId + timeStamp));
        RequestEntity entity = new RequestEntity(bundle);

        RequestCallback<JSONObject> thirdPaymentStatusCallback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + (null == result ? "null" : result.toString()));
                if (null != result) {
                    // optInt gives 0 when result is absent or not numeric, which takes the failure
                    // branch; success passes the data object, possibly null, with code 1, and
                    // failure passes the server msg with code 0.
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    JSONObject dataJson = result.optJSONObject("data");
                    if (resultCode == 1) {//成功
                        callback.onSuccess(1, dataJson);
                    } else {//失败
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }
        };

        HttpRequestManager.getInstance().doPostRequest(activity, "https://mstore.gameportal.example/isMobileOpen2", entity, true, thirdPaymentStatusCallback);
    }

    //upgradeAccount 升级账号绑定状态查询
    public static void getUserBindStatus(final Activity activity, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "getUserBindStatus");
        // validate sign
        String timeStamp = TimeUtils.getTimeStamp();
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // The same loginName and timeStamp values are both sent as fields and hashed, so the sign
        // can be recomputed from the request; the secret key goes only into the hash.
        String loginName = UserInformation.getInstance().getAccountName();

        // sign of (loginName+ gameCode+timestamp+secretKey)
        String sign = EncryptUtil.encode(loginName + gameCode + timeStamp + secretKey);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("loginName", loginName);

        RequestEntity requestEntity = new RequestEntity(bundle);
        RequestCallback<JSONObject> getBindStatusCallBack = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "getUserBindStatus callbackSuccess result:" + (null == result ? "null" : result.toString()));
                if (null != result) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    JSONObject dataJson = result.optJSONObject("data");
                    // The outcome is decided by data.IS_BINDING, not by the result field: data
                    // {"IS_BINDING":1} gives onSuccess(90000, data); IS_BINDING 0, or absent
                    // because optInt reads it as 0, gives onFailure(90001, msg); a reply with no
                    // data object gives onFailure(0, msg).
                    if (null != dataJson) {
                        int bindStatus = dataJson.optInt("IS_BINDING");
                        LogHelper.i(TAG, "upgradeAccount bindStatus:" + bindStatus);
                        if (bindStatus == 0) {
                            callback.onFailure(90001, msg);
                        } else {
                            callback.onSuccess(90000, dataJson);
                        }
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "getUserBindStatus error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }
        };

        HttpRequestManager.getInstance().doPostRequest(activity, "https://mabpassportsdk.gameportal.example/check_bind", requestEntity, true, getBindStatusCallBack);
    }

    /**
     * 启动预查询
     *
     * @param context
     * @param callBack
     */
    public static void getZAState(final Context context, final ResultCallback<JSONObject> callBack) {
        LogHelper.i(TAG, "getZAState");
        // gameId,gameCode,packageName,packageVersion,timeStamp,sign
        String timeStamp = TimeUtils.getTimeStamp();
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getSdkConfig().getStringData("SECRETKEY");

        // sign of (gameId + gameCode + timeStamp + secretKey)
        String sign = EncryptUtil.encode(gameId + gameCode + timeStamp + secretKey);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        // The package name and version name are read through the application context; they are
        // sent as fields but are not part of the sign.
        bundle.putString("packageName", context.getApplicationContext().getPackageName());
        bundle.putString("packageVersion", PackageUtils.getVersionName(context.getApplicationContext()));
        bundle.putString("sign", sign);
        RequestEntity entity = new RequestEntity(bundle);

        RequestCallback<JSONObject> callback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "getZAState callbackSuccess result:" + (null == result ? "null" : result.toString()));
                if (null != result) {
                    // Only result 1 counts as success, which passes data with code 1; any other
                    // value, including an absent result read as 0, passes msg to onFailure with
                    // code 0.
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    // getZAState takes a Context, so it can run before an Activity exists.
                    if (resultCode == 1) {//成功
                        LogHelper.i(TAG, "getZAState Success!");
                        JSONObject dataJson = result.optJSONObject("data");
                        callBack.onSuccess(1, dataJson);
                    } else {//失败
                        LogHelper.i(TAG, "getZAState fail msg = " + msg);
                        callBack.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "getZAState error :" + errorMsg);

                callBack.onError(10001, errorMsg);
            }
        };

        HttpRequestManager.getInstance().doPostRequest(context, "https://mabpassportsdk.gameportal.example/startup_login_ci", entity, callback);
    }

    /**
     * 上传firebase的token到服务器
     *
     * @param context
     * @param firebaseToken
     * @param callback
     */
    public static void uploadFirebaseToken(Context context, String firebaseToken, final ResultCallback<String> callback) {
        LogHelper.i(TAG, "uploadTokenToServer");
        // No timestamp or sign is sent; the request carries the game id, the account name and id,
        // a fixed "android" platform tag, the token and the project id.
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String loginName = UserInformation.getInstance().getAccountName();
        String userId = UserInformation.getInstance().getAccountId();
        // The project id is the app's gcm_defaultSenderId string resource, found by name through
        // ResourceUtils, so this lookup depends on the app defining that resource.
        String projectId = context.getString(ResourceUtils.getStringId(context, "gcm_defaultSenderId"));
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("loginAccount", loginName);
        bundle.putString("devicePlate", "android");
        bundle.putString("firebaseToken", firebaseToken);
        bundle.putString("userId", userId);
        bundle.putString("firebaseProjectId", projectId);

        RequestEntity requestEntity = new RequestEntity(bundle);
        RequestCallback<JSONObject> uploadTokenCallBack = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "uploadFirebaseTokenToServer callbackSuccess result:" + (null == result ? "null" : result.toString()));
                if (null != result) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    // Unlike the JSONObject requests, a result other than 1 is reported through
                    // onError with code 0, not onFailure, and success passes the server msg rather
                    // than a data object.
                    if (resultCode == 1) {//成功
                        callback.onSuccess(1, msg);
                    } else {//失败
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }
        };
        HttpRequestManager.getInstance().doPostRequest(context, "https://eventsapi.gameportal.example/game_message/collect_token", requestEntity, false, uploadTokenCallBack);
    }


    /**
     * 服务器请求获取分享奖励
     *
     * @param context
     * @param roleInfo
     * @param callback
     */
    public static void getShareReward(final Context context, RoleInfo roleInfo, final ResultCallback<JSONObject> callback) {
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        // This endpoint uses snake_case fields: game_id at the top level, the action name, and the
        // device, account and role details JSON-encoded into one params string.
        bundle.putString("game_id", gameId);

        JSONObject params = new JSONObject();
        try {
            params.put("device", SdkInformation.getInstance().getDeviceKey());
            params.put("user", UserInformation.getInstance().getAccountName());
            // A null roleInfo sends empty strings for all four role fields and the request still
            // goes out, e.g. params
            // {"device":"<key>","user":"<name>","role_name":"","role_id":"","role_level":"","sid":""}.
            params.put("role_name", null == roleInfo ? "" : roleInfo.getRoleName());
            params.put("role_id", null == roleInfo ? "" : roleInfo.getRoleId());
            params.put("role_level", null == roleInfo ? "" : roleInfo.getRoleLevel());
            params.put("sid", null == roleInfo ? "" : roleInfo.getServerId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        bundle.putString("params", params.toString());
        bundle.putString("action", ACTION_FB_SHARE);

        RequestCallback<JSONObject> shareRewardCallback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "doRequest[url = " + ACTION_GET_SDK_PARAM + "] result = " + (null == result ? "null" : result.toString()));
                if (null != result) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    // On failure the server's own code is forwarded (0 when absent), where most
                    // other methods here pass a fixed code.
                    int code = result.optInt("code");
                    if (resultCode == 1) {//成功
                        LogHelper.i(TAG, "getShareReward callbackSuccess!");
                        JSONObject data = result.optJSONObject("data");
                        callback.onSuccess(1, data);
                    } else {//失败
                        LogHelper.i(TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + errorMsg);
                callback.onError(10001, errorMsg);
            }
        };

        RequestEntity entity = new RequestEntity(bundle);
        // Passes the application context, so the request does not hold the caller's Context.
        HttpRequestManager.getInstance().doPostRequest(context.getApplicationContext(), "https://eventsapi.gameportal.example/river_sdk/execute", entity, shareRewardCallback);
    }

    //统计推送消息的打开
    public static void statisticNotificationClick(Context context, String msgId, final ResultCallback<String> callback) {
        LogHelper.i(TAG, "statisticNotificationClick");
        // Only the message id is sent, with no game id, timestamp or sign.
        Bundle bundle = new Bundle();
        bundle.putString("SEND_ID", msgId);
        RequestEntity requestEntity = new RequestEntity(bundle);
        RequestCallback<JSONObject> notificationClickCallBack = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "statisticNotificationClick callbackSuccess result:" + (null == result ? "null" : result.toString()));
                if (null != result) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    // As in uploadFirebaseToken, a result other than 1 goes to onError(0, msg),
                    // and success passes the server msg.
                    if (resultCode == 1) {//成功
                        callback.onSuccess(1, msg);
                    } else {//失败
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "statisticNotificationClick error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }
        };
        HttpRequestManager.getInstance().doPostRequest(context, "https://eventsapi.gameportal.example/game_message/open_times", requestEntity, false, notificationClickCallBack);
    }

    public static void reportServerCode(final Activity activity, String serverCode, String roleId, String roleName, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "reportServerCode serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        String loginName = UserInformation.getInstance().getAccountName();
        // This sign uses no secret key, so it is built only from values that are also sent; the
        // timestamp hashed must be the same one sent as timeStamp.
        String timeStamp = TimeUtils.getTimeStamp();
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        // sign of (loginName + gameCode + timeStamp)
        String sign = EncryptUtil.encode(loginName + gameCode + timeStamp);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        // The serverCode argument is sent under the name gameServerId.
        bundle.putString("gameServerId", serverCode);
        bundle.putString("loginName", loginName);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);

        RequestEntity requestEntity = new RequestEntity(bundle);
            RequestCallback<JSONObject> enterServerCallBack = new RequestCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject result) {
                    LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" +
                            (null == result ? "null" : result.toString()));
                    if (null != result) {
                        int resultCode = result.optInt("result");
                        String msg = result.optString("msg");
                        // Result 1 passes data to onSuccess with code 1; any other value passes
                        // msg to onFailure with code 0.
                        if (resultCode == 1) {//成功
                            LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                            JSONObject data = result.optJSONObject("data");
                            callback.onSuccess(1, data);
                        } else {
                            // 失败
                            LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                            callback.onFailure(0, msg);
                        }
                    }
                }

                @Override
                public void callbackError(String errorMsg) {
                    LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + errorMsg);

                    callback.onError(10001, errorMsg);
                }
            };
            // The endpoint path from RequestPaths is joined directly after the host string's
            // trailing slash.
            String url = "https://mabpassportsdk.gameportal.example/" + RequestPaths.EVENT_ENTERSERVER;
            HttpRequestManager.getInstance().doPostRequest(activity, url, requestEntity, enterServerCallBack);
    }


}
