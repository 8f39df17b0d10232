/*
 * Runs account login against a passport server. autoLogin reads the last stored type and
 * credentials from LoginDao and replays them through loginWithType, which checks the input and the
 * network and then sends a password, device or third-party request. Each request puts gameCode,
 * gameId, a timestamp and a sign in a Bundle, POSTs it through HttpRequestManager, and passes the
 * JSON reply to handleLoginResult. A reply with result 1 is saved through LoginDao and returned as
 * a string map. Any other outcome either shows a toast and reopens the login screen, when
 * isNeedNotice is true, or is reported through the callback.
 */
package com.lanrato.riversdk.gm99.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.SystemUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.dialog.WelcomeToastView;
import com.lanrato.riversdk.core.login.manager.LoginStateManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.request.HttpRequestManager;
import com.lanrato.riversdk.gm99.constant.Gm99ApiConstants;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GM99LoginManagerImpl extends LoginStateManager {

    public static final String TAG = "GM99LoginManagerImpl";

    /**
     * The holder idiom creates the singleton lazily on the first getInstance call, and JVM class
     * initialisation makes this thread-safe without locking.
     */
    private static final class InstanceHolder {
        private static final GM99LoginManagerImpl INSTANCE = new GM99LoginManagerImpl();
    }

    public static GM99LoginManagerImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * When LoginDao says auto login is off, this opens the login screen and never calls the
     * callback. Otherwise it replays the stored type, username and password.
     */
    public void autoLogin(final Activity activity, final boolean isNeedNotice, final ResultCallback<Map<String, String>> callback) {
        boolean canAutoLogin = canAutoLogin(activity);
        if (!canAutoLogin) {
            LogHelper.i(TAG, "doAutoLoginAction canAutoLogin=" + canAutoLogin);
            showLoginView(activity);
            return;
        }

        String lastUserType = LoginDao.getInstance().getLastUserType(activity);
        //获取上次登录类型
        UserType userType = UserType.NULL_TYPE;
        if (StringUtils.isNotEmpty(lastUserType)) {
            userType = UserType.toUserType(lastUserType);
        }

        String userName = LoginDao.getInstance().getLastUsername(activity);
        String userPwd = LoginDao.getInstance().getLastPassword(activity);

        // If NORMAL_TYPE was stored but the username or password is empty, loginWithType also ends
        // at the login screen instead of sending a request.
        loginWithType(activity, isNeedNotice, userType, userName, userPwd, callback);
    }

    /**
     * The checks run in a fixed order. Empty credentials for NORMAL_TYPE come first, so the login
     * screen opens even when offline. The network check comes next, and only then is a request
     * dispatched. loginType must be non-null, because switching on a null enum throws
     * NullPointerException.
     */
    public void loginWithType(final Activity activity, final boolean isNeedNotice, final UserType loginType, final String username, final String userPwd, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "doLoginAction loginType = " + loginType + " username = " + username);
        //类型是普通账号但用户名或密码空
        if (UserType.NORMAL_TYPE == loginType && (StringUtils.isEmpty(username) || StringUtils.isEmpty(userPwd))) {
            LogHelper.i(TAG, "doLoginAction the username or pwd is empty!");
            //弹转到登录框
            showLoginView(activity);
            return;
        }

        //判断是否有网络
        if (!SystemUtils.isNetworkAvailable(activity)) {
            // A network failure always reaches the callback with code 10001, whatever isNeedNotice
            // is. The message is a string resource looked up by name.
            callback.onError(10001, activity.getString(ResourceUtils.getStringId(activity, "a1_network_error_notice")));
            return;
        }

        switch (loginType) {
            case NORMAL_TYPE:
                login(activity, isNeedNotice, username, userPwd, callback);
                break;
            case ANYNOMOUS_TYPE:
                loginAnonymously(activity, isNeedNotice, callback);
                break;
            case FACEBOOK_TYPE:
                // This branch carries no credentials; it hands an empty Bundle to the inherited
                // loginWithBundle.
                Bundle extrasBundle = new Bundle();
                loginWithBundle(activity, UserType.FACEBOOK_TYPE, isNeedNotice, extrasBundle, callback);
                break;
            // NULL_TYPE and any other unhandled type end at the login screen.
            default:
                showLoginView(activity);
                break;
        }
    }


    /**
     * Registration sends the same fields as password login. Success is handled as a NORMAL_TYPE
     * login, so the new account is saved and returned as a map just like a login. isNeedNotice is
     * fixed at false, so failures reach the callback.
     */
    public void register(final Activity activity,
                         final String username,
                         final String password,
                         final ResultCallback<Map<String, String>> callback) {
        String timeStamp = IdUtils.getTimeStamp();

        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        // The sign input is username + password + gameCode + timeStamp + SECRETKEY, in that order.
        // For example, user "amy" with password "x9" gives "amyx9" followed by the game code, the
        // timestamp and the key. login uses the same order.
        String sign = EncryptUtil.encrypt(username + password + gameCode + timeStamp + SdkInformation.getInstance().getSdkConfig().getStringData("SECRETKEY"));

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("loginName", username);
        bundle.putString("loginPwd", password);

        RequestEntity entity = new RequestEntity(bundle);
        ApiCallback<JSONObject> apiCallback = new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginResult(activity, false, UserType.NORMAL_TYPE,
                        username, password, result, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                // The event label marks where the failure came from: "register" here, "login" for
                // password login and "dirlogin" for device login.
                EventReporter.getInstance().reportEvent("custom_login_failed", "register", "{\"errorCode\":\"10001\"}", errorMsg);
                notifyError(activity, false, errorMsg, callback);
            }
        };
        HttpRequestManager.getInstance().doPostRequest(activity, "https://passport.example/register", entity, true, apiCallback);
    }

    private void login(final Activity activity, final boolean isNeedNotice, final String username, final String userPwd, final ResultCallback<Map<String, String>> callback) {
        // The third platform is recorded before the request is sent, so it is already set even if
        // the request fails.
        UserInformation.getInstance().setThirdPlatform(SdkInformation.getInstance().getSdkConfig().getStringData("PTCODE"));
        String timeStamp = IdUtils.getTimeStamp();
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        // Same sign recipe as register, so the two requests differ only in their URL and
        // callbacks.
        String sign = EncryptUtil.encrypt(username + userPwd + gameCode + timeStamp + SdkInformation.getInstance().getSdkConfig().getStringData("SECRETKEY"));

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("loginName", username);
        bundle.putString("loginPwd", userPwd);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", sign);

        RequestEntity entity = new RequestEntity(bundle);
        ApiCallback<JSONObject> apiCallback = new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginResult(activity, isNeedNotice, UserType.NORMAL_TYPE,
                        username, userPwd, result, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                EventReporter.getInstance().reportEvent("custom_login_failed", "login", "{\"errorCode\":\"10001\"}", errorMsg);
                notifyError(activity, isNeedNotice, errorMsg, callback);
            }
        };
        HttpRequestManager.getInstance().doPostRequest(activity, "https://passport.example/login", entity, true, apiCallback);
    }

    /**
     * Logs in with device identifiers instead of an account. loginId comes from getMac, but the
     * sign covers gpid, not loginId.
     */
    private void loginAnonymously(final Activity activity, final boolean isNeedNotice, final ResultCallback<Map<String, String>> callback) {
        UserInformation.getInstance().setThirdPlatform("mac");
        String timeStamp = IdUtils.getTimeStamp();
        String loginId = SdkInformation.getInstance().getMac();
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String gpid = SdkInformation.getInstance().getGpid();

        // The sign input is gpid + gameCode + timeStamp + secretKey; no username or password is
        // involved.
        String sign = EncryptUtil.encrypt(gpid + gameCode + timeStamp + secretKey);

        Bundle bundle = new Bundle();
        bundle.putString("loginId", loginId);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gpid", gpid);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", sign);

        RequestEntity entity = new RequestEntity(bundle);

        String url = "https://passport.example/" + Gm99ApiConstants.DIRECT_LOGIN_ACTION;
        ApiCallback<JSONObject> apiCallback = new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Username and password are null here, so saveLoginInfo stores no credentials for
                // this type.
                handleLoginResult(activity, isNeedNotice, UserType.ANYNOMOUS_TYPE,
                        null, null, result, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                EventReporter.getInstance().reportEvent("custom_login_failed", "dirlogin", "{\"errorCode\":\"10001\"}", errorMsg);
                notifyError(activity, isNeedNotice, errorMsg, callback);
            }
        };
        HttpRequestManager.getInstance().doPostRequest(activity, url, entity, true, apiCallback);
    }

    /**
     * Overrides a LoginStateManager hook that receives the third-party token and user id. The sign
     * input is app id + accessToken + userId + timeStamp + SECRETKEY, with no gameCode, and userId
     * is sent under the "businessToken" key.
     */
    @Override
    protected void loginWithFacebook(final Activity activity, String accessToken, String userId, final boolean isNeedNotice, final ResultCallback<Map<String, String>> callback) {
        UserInformation.getInstance().setThirdPlatform("fb");
        String timeStamp = IdUtils.getTimeStamp();
        String fbAppId = SdkInformation.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID");
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");

        String sign = EncryptUtil.encrypt(fbAppId + accessToken + userId + timeStamp
                + SdkInformation.getInstance().getSdkConfig().getStringData("SECRETKEY"));

        Bundle bundle = new Bundle();
        bundle.putString("accessToken", accessToken);
        bundle.putString("appId", fbAppId);
        bundle.putString("businessToken", userId);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("sign", sign);

        RequestEntity entity = new RequestEntity(bundle);
        ApiCallback<JSONObject> apiCallback = new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginResult(activity, isNeedNotice, UserType.FACEBOOK_TYPE,
                        null, null, result, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                // Unlike the other request paths, this failure path reports no analytics event.
                notifyError(activity, isNeedNotice, errorMsg, callback);
            }
        };

        HttpRequestManager.getInstance().doPostRequest(activity, "https://passport.example/facebook", entity, true, apiCallback);
    }

    public void showLoginView(Activity activity) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        // The view is named by a class-name string, so renaming or moving GM99LoginView will not
        // update this value.
        intent.putExtra("IVIEW_CLASS_PATH","com.lanrato.riversdk.gm99.login.view.GM99LoginView");
        activity.startActivity(intent);
    }

    public void showWelcomeDialog(final Activity activity) {
        WelcomeToastView welcomeToastView = new WelcomeToastView(activity, "a1_sdk_dialog_welcome", "tvAccount");
        // Shows whatever account name UserInformation holds when it is called.
        welcomeToastView.show(UserInformation.getInstance().getAccountName());
    }

    public boolean canAutoLogin(Context context) {
        return LoginDao.getInstance().isAutoLoginEnabled(context);
    }

    /**
     * For FACEBOOK_TYPE the context is cast to Activity, so callers must pass an Activity in that
     * case. Every path then clears the in-memory user and stored login data, turns auto login off
     * and resets the last type. The callback always gets onSuccess with code 1 and an empty map.
     */
    public void logout(final Context context, UserType type, final ResultCallback<Map<String, String>> callback) {
        if (UserType.FACEBOOK_TYPE == type) {
            logoutFacebook((Activity) context, type, null);
        }
        UserInformation.getInstance().clearUserInfo();
        LoginDao.getInstance().clearLoginData(context);
        LoginDao.getInstance().setAutoLogin(context, false);
        // With auto login off and the type reset, the next autoLogin goes straight to the login
        // screen.
        LoginDao.getInstance().setLastUserType(context, UserType.NULL_TYPE);
        callback.onSuccess(1, new HashMap<String, String>());
    }

    private void handleLoginResult(Activity activity, boolean isNeedNotice, UserType loginType, String username, String userPwd, JSONObject result, ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, " handleCallbackSuccess isShowLoginView = " + isNeedNotice + " userType = " + loginType + " username = " + username + " result = " + (result == null ? "null" : result.toString()));
        if (result != null) {
            // optInt returns 0 when "result" is missing or not numeric, so such a reply takes the
            // failure branch. optString likewise returns an empty msg when the field is absent.
            int code = result.optInt("result");
            String result_msg = result.optString("msg");
            if (code == 1) {
                JSONObject data = result.optJSONObject("data");
                // The user data and credentials are saved before the callback runs, so a caller
                // reading LoginDao from onSuccess already sees the new login.
                LoginDao.getInstance().saveUserInfo(activity , loginType , data);

                LoginDao.getInstance().saveLoginInfo(activity , username , userPwd , loginType);
                buildLoginResult(loginType, result_msg, data, callback);
            } else {
                notifyFailure(activity, isNeedNotice, 0, result_msg, callback);
            }
        }
    }

    /**
     * Copies the server's ID, GAME_TOKEN and TIMESTAMP into the keys userId, sign and timeStamp.
     * It adds the device key, game code and publish platform from SDK config, and always reports
     * success with code 1.
     */
    private void buildLoginResult(UserType loginType, String result_msg, JSONObject data, final ResultCallback<Map<String, String>> callback) {
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("userType", loginType.toString());
        resultMap.put("msg", result_msg);
        resultMap.put("userId", data.optString("ID"));
        resultMap.put("sign", data.optString("GAME_TOKEN"));
        resultMap.put("timeStamp", data.optString("TIMESTAMP"));
        resultMap.put("device", SdkInformation.getInstance().getDeviceKey());
        resultMap.put("gameCode", SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE"));
        resultMap.put("channelId", SdkInformation.getInstance().getSdkBundle().getStringData("RiverSDK.PublishPlatform"));
        callback.onSuccess(1, resultMap);
    }

    /**
     * handleLoginResult always passes code 0 here, whatever value the server returned in "result".
     */
    private void notifyFailure(Activity activity, boolean isNeedNotice, int code, String result_msg, final ResultCallback<Map<String, String>> callback) {
        if (isNeedNotice) {   //失败提示
            ToastUtil.toastByData(activity, result_msg);
            showLoginView(activity);
        } else {
            callback.onFailure(code, result_msg);
        }
    }

    /**
     * Mirrors notifyFailure for transport errors, with the callback code fixed at 10001.
     */
    private void notifyError(Activity activity, boolean isNeedNotice, String errorMsg, final ResultCallback<Map<String, String>> callback) {
        if (isNeedNotice) { //网络错误提示
            ToastUtil.toastByData(activity, errorMsg);
            showLoginView(activity);
        } else {
            callback.onError(10001, errorMsg);
        }
    }
}
