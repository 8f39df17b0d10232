/*
 * Handles Firebase push work for the GM99 SDK as a single shared instance built on
 * BaseFirebaseManager. On sync it fetches the device token, encrypts it, and uploads it only when
 * it differs from the stored copy, saving it once the server accepts it. When a notification opens
 * the game, handleOpenGameBundle checks login and role, then lets the bundle's fields pick a web
 * view page, a browser page, a Facebook share that then asks for a share reward, or the Facebook
 * social screen. It also shows the notification-permission prompt and reports notification clicks.
 */
package com.lanrato.riversdk.gm99.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.push.dialog.NoticeDialog;
import com.lanrato.riversdk.core.firebase.FirebaseHelper;
import com.lanrato.riversdk.core.manager.BaseFirebaseManager;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.helper.SocialLoginHelper;
import com.lanrato.riversdk.core.social.model.ShareRequest;
import com.lanrato.riversdk.core.util.TaskUtils;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.Gm99ApiConstants;
import com.lanrato.riversdk.gm99.constant.Gm99Constants;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;
import com.lanrato.riversdk.gm99.server.BusinessCallUtil;
import com.lanrato.riversdk.gm99.server.FloatViewRequestUtil;
import com.lanrato.riversdk.gm99.server.WebViewLauncher;

import java.util.Map;

import org.json.JSONObject;

public class Gm99PushManager extends BaseFirebaseManager {
    /**
     * Volatile so that a thread which sees a non-null value in the unlocked check also sees the
     * fully constructed object.
     */
    private static volatile Gm99PushManager instance;

    private Gm99PushManager() {
    }

    /**
     * The first null check skips locking once the instance exists, and the second one inside the
     * lock stops two threads that both passed the first check from each creating an instance.
     */
    public static Gm99PushManager getInstance() {
        if (instance == null) {
            synchronized (Gm99PushManager.class) {
                if (instance == null) {
                    instance = new Gm99PushManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void syncFirebaseToken(Activity activity) {
        FirebaseHelper.getInstance().fetchToken(activity, new FirebaseHelper.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                // Encrypted before comparing because the stored copy is the encrypted form
                // (uploadFirebaseToken saves exactly what it uploads); getBytes uses the platform
                // default charset.
                String encryptToken = EncryptUtils.encrypt(token.getBytes());
                // Uploads only on change. The stored copy is updated only after a successful
                // upload, so after a failed upload the next sync still sees a difference and tries
                // again.
                if (!prefs.getFcmToken(activity.getApplicationContext()).equals(encryptToken)) {
                    uploadFirebaseToken(activity.getApplicationContext(), encryptToken);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.d("FirebaseManager", msg);
            }
        });
    }

    @Override
    public void showPermissionDialog(Activity activity) {
        NoticeDialog.DialogInfo permissionInfo = new NoticeDialog.DialogInfo();
        permissionInfo.title = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_notice_permission_dialog_title"));
        permissionInfo.content = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_notice_permission_dialog_content"));
        permissionInfo.buttonText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_notice_permission_dialog_btn_text"));

        NoticeDialog dialog = new NoticeDialog(activity, permissionInfo);
        // Confirm reports the acceptance event and then opens the system notification settings,
        // while cancel only reports the rejection. The callback is set on the same DialogInfo
        // object the dialog was constructed with.
        permissionInfo.callback = new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // 记录确认申请通知权限dialog
                EventReporter.getInstance().reportEvent("custom_push", "accept_apply_notice_permission", "{}");
                TaskUtils.openNotificationSettings(activity);
            }

            @Override
            public void onCancel() {
                // 记录取消申请通知权限dialog
                EventReporter.getInstance().reportEvent("custom_push", "reject_apply_notice_permission", "{}");
            }
        };
        dialog.show();
    }

    @Override
    public void onPermissionDialogDismissed(Activity activity) {
        LogHelper.d(LOG_TAG, "onPermissionDialogDismissed");
    }

    @Override
    protected void handleOpenGameBundle(Activity activity, Bundle data) {
        // The checks run in order: no data returns silently, a signed-out user gets a login toast,
        // and a missing selected role or missing float-view role gets a choose-role toast. All
        // three stop here, so the getRoleInfo() reads below come after a non-null check.
        if (data == null) {
            return;
        }
        if (!(UserInformation.getInstance().isAuthenticated())) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        } else if (StringUtils.isEmpty(LoginDao.getInstance().getSelectedRole(activity.getApplicationContext()))
                || FloatViewManager.getInstance().getRoleInfo() == null) {
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
            return;
        }
        String functionType = data.getString("FUNCTION_TYPE");
        String functionOpen = data.getString("FUNCTION_OPEN");
        String forwardLink = data.getString("FORWARD_LINK");
        String jumpUrl = data.getString("JUMP_URL");

        // Shared parameters for both web routes: the current role and server, with url defaulting
        // to FORWARD_LINK.
        Bundle bundle = new Bundle();
        bundle.putString("roleId", FloatViewManager.getInstance().getRoleInfo().getRoleId());
        bundle.putString("roleName", FloatViewManager.getInstance().getRoleInfo().getRoleName());
        bundle.putString("roleLevel", FloatViewManager.getInstance().getRoleInfo().getRoleLevel());
        bundle.putString("serverId", FloatViewManager.getInstance().getRoleInfo().getServerId());
        bundle.putString("url", forwardLink);

        // 当FUNCTION_TYPE为空，并且JUMP_URL不为空时，使用JUMP_URL加载页面
        if (StringUtils.isEmpty(functionType) && StringUtils.isNotEmpty(jumpUrl)) {
            bundle.putString("url", jumpUrl);
            openWebView(activity, bundle);
            return;
        }
        //分享 fb > url link
        if ("fb_share".equals(functionType)) {
            // Shares FORWARD_LINK, not JUMP_URL.
            shareToFacebook(activity, FloatViewManager.getInstance().getRoleInfo(), forwardLink);
            return;
        }
        //打开fb社交页面
        if ("fb_social".equals(functionType)) {
            openFacebookSocial(activity);
            return;
        }
        // Reached for any other FUNCTION_TYPE. A FUNCTION_OPEN other than "browser" or "webview",
        // including null, opens nothing.
        if ("browser".equals(functionOpen)) {
            WebViewLauncher.openInBrowser(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
        } else if ("webview".equals(functionOpen)) {
            openWebView(activity, bundle);
        }
    }

    @Override
    protected void onSendIdReceived(Context context, String sendId) {
        // The click is reported as an analytics event first, then the send id goes to the server.
        // Every server callback is empty, so the result is neither checked nor retried.
        EventReporter.getInstance().reportEvent("custom_push", "firebase_push_clicked", "{}");
        BusinessCallUtil.statisticNotificationClick(context, sendId,
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(int statusCode, String data) {
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
    }

    /**
     * 打开Facebook社交页面
     */
    public void openFacebookSocial(Activity activity) {
        // This method is public, so it repeats the role check itself instead of relying on
        // handleOpenGameBundle.
        FloatViewManager floatViewManager = FloatViewManager.getInstance();
        RoleInfo roleInfoParam = floatViewManager.getRoleInfo();
        if (roleInfoParam == null) {
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
            return;
        }
        // The float view is hidden before the Facebook social screen is started.
        floatViewManager.hide(activity);
        // Two bundles go into the Intent: PARAMS_BUNDLE carries the role, server and the Facebook
        // app id from the SDK config, and REQUEST_BUNDLE carries the apps host and secret key.
        Bundle businessParams = new Bundle();
        businessParams.putString("serverId", roleInfoParam.getServerId());
        businessParams.putString("roleId", roleInfoParam.getRoleId());
        businessParams.putString("roleName", roleInfoParam.getRoleName());
        businessParams.putString("appId", SdkInformation.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID"));
        Bundle bundle = new Bundle();
        bundle.putString("FBSOCIAL_APP_HOST", Gm99ApiConstants.MFB_APPS_HOST);
        bundle.putString("SECRETKEY", Gm99Constants.APP_SECRET);
        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra("PARAMS_BUNDLE", businessParams);
        intent.putExtra("REQUEST_BUNDLE", bundle);
        activity.startActivity(intent);
    }

    /**
     * Shares contentUrl through the Facebook platform of a new SocialLoginHelper. Only a
     * successful share requests the reward; cancel and error are routed to onFailure, which just
     * logs.
     */
    public void shareToFacebook(Activity activity, RoleInfo roleInfo, String contentUrl) {

        ShareRequest shareReq = new ShareRequest();
        shareReq.contentUrl = contentUrl;

        // facebook platform
        SocialLoginHelper loginHelper = new SocialLoginHelper();
        // facebook share
        loginHelper.getSocialPlatform(PlatformInfo.Platform.FACEBOOK).share(activity, shareReq, new SocialCallback<Bundle>() {

            @Override
            public void onSuccess(Bundle data) {
                LogHelper.i("FirebaseManager", "requestFBShare onSuccess postId=" + data.getString("postId"));

                // The reward request uses the roleInfo passed in at share time, not a fresh
                // lookup.
                fetchShareReward(activity, roleInfo);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w("FirebaseManager", "facebookShare onFailed code = " + statusCode + " msg = " + errorMsg);
            }

            @Override
            public void onCancel() {
                onFailure(-1, "user cancel!");
            }

            @Override
            public void onError(int errorCode, String errMsg, Map<String, Object> data) {
                onFailure(errorCode, errMsg);
            }
        });
    }

    /**
     * Asks the server for this role's share reward; every outcome is only logged and nothing is
     * shown to the user.
     */
    private void fetchShareReward(final Activity activity, RoleInfo roleInfo) {
        FloatViewRequestUtil.requestShareReward(activity, roleInfo, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                LogHelper.i("FirebaseManager", "getShareReward onSuccess statusCode=" + code + " data="
                        + (data == null ? "null" : data.toString()));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w("FirebaseManager", "getShareReward onFailure errorMsg=" + errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e("FirebaseManager", "getShareReward onError code=" + errorCode + " msg=" + errorMsg);
            }
        });
    }

    public void openWebView(Activity activity, Bundle bundle) {
        WebViewLauncher.openWebViewPage(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
    }

    /**
     * Uploads the encrypted token and, on success, stores that same value, which syncFirebaseToken
     * compares against next time; failure and error leave the stored value unchanged, and when
     * prefs is null nothing is stored.
     */
    private void uploadFirebaseToken(final Context context, final String token) {
        BusinessCallUtil.uploadFirebaseToken(context, token, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String data) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onSuccess");
                if (null != prefs) {
                    prefs.setFcmToken(context, token);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onFailure statusCode = " + code + "errorMsg = " + errorMsg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onError errorMsg = " + errorMsg);
            }
        });
    }


}
