/*
 * Runs the platform half of a login. loginWithBundle accepts only the Facebook type, signs in
 * through PlatformAuthenticator, and hands the token and user id from the result Bundle to the
 * subclass's loginWithFacebook, which owns the final callback. Every other platform outcome ends
 * the flow on the caller's callback. logoutFacebook signs out of Facebook and reports success.
 */
package com.lanrato.riversdk.core.login.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.platform.PlatformAuthenticator;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.SocialManager;
import com.lanrato.riversdk.core.social.callback.SocialCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录管理基类：第三方平台登录取得凭证后，交给子类向服务器登录
 */
public abstract class LoginStateManager {

    public static final String TAG = "LoginStateManager";

    protected LoginStateManager() {
    }

    /**
     * 当前是否已登录
     */
    public static boolean isLoggedIn() {
        return UserInformation.getInstance().isAuthenticated();
    }

    /**
     * 第三方平台登录（目前只有Facebook）
     */
    public void loginWithBundle(final Activity activity, UserType userType, final boolean isNeedNotice, Bundle extras, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "loginWithBundle userType = " + userType);
        // Every other type, null included, fails at once with code 0. The callback is used without
        // a null check, so it must not be null here.
        if (UserType.FACEBOOK_TYPE != userType) {
            callback.onFailure(0, "unsupported login type " + userType);
            return;
        }
        new PlatformAuthenticator().setPlatform(PlatformInfo.Platform.FACEBOOK).login(activity, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // Bundle.getString returns null for a missing key, so a result without
                // "accessToken" or "userId" reaches loginWithFacebook with null for that value.
                loginWithFacebook(activity, result.getString("accessToken"), result.getString("userId"), isNeedNotice, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as a failure with code 0, the same code as an unsupported
                // type, so callers can tell the two apart only by the message.
                callback.onFailure(0, "facebook login cancelled");
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                // The extra map from the platform is dropped; only the code and message reach the
                // caller.
                callback.onError(code, msg);
            }
        });
    }

    /**
     * 取得Facebook凭证后向服务器登录
     */
    protected abstract void loginWithFacebook(Activity activity, String accessToken, String userId, boolean isNeedNotice, ResultCallback<Map<String, String>> callback);

    public void logoutFacebook(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        // Signs out of Facebook whatever userType is passed. The callback is optional and, when
        // given, receives code 1 with an empty map.
        new PlatformAuthenticator().setPlatform(PlatformInfo.Platform.FACEBOOK).logout();
        if (callback != null) {
            callback.onSuccess(1, new HashMap<String, String>());
        }
    }

    /**
     * 游戏Activity的返回结果：SdkBaseApiImpl.onActivityResult已交给SocialManager，这里不再重复转发
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /**
     * 登录页面的返回结果，交给第三方平台处理
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SocialManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
