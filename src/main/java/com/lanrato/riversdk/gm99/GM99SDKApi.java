/*
 * Game-facing API of the SDK, covering initialization, login, role reporting, purchases, logout,
 * sharing and web pages, each handed to a singleton manager. Many calls first register the
 * caller's SDKCallback with SDKCallbackInstance under a type (LOGIN, PURCHASE, SHARE, WEBVIEW), so
 * the screens or managers started afterwards can answer it. In every anonymous ResultCallback
 * below, success calls onResult, and failure and error both go through the inherited
 * errorCallback. sqSDKInit has to run first, because it loads the config, user state and float
 * view that the other calls read. sqSDKReportServerCode runs once a role is known and drives the
 * float view, resupply, push sync and pre-registration reward. The activity lifecycle hooks call
 * the base class first, then the float view, push or login manager.
 */
package com.lanrato.riversdk.gm99;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.tracking.AttributionManager;
import com.lanrato.riversdk.core.base.SdkBaseApiImpl;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.share.FacebookShareManager;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.prefs.FirebasePrefs;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.listener.ShareResultListener;
import com.lanrato.riversdk.core.util.UpdateChecker;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;
import com.lanrato.riversdk.gm99.purchase.flow.GM99PurchaseHelper;
import com.lanrato.riversdk.gm99.push.Gm99PushManager;
import com.lanrato.riversdk.gm99.server.BusinessCallUtil;
import com.lanrato.riversdk.gm99.server.GM99SDKManager;
import com.lanrato.riversdk.gm99.server.WebViewLauncher;
import com.lanrato.riversdk.gm99.share.FacebookShareAction;
import com.lanrato.riversdk.gm99.webview.GM99WebViewCacheInterceptor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends SdkBaseApiImpl, from which it inherits handleInit, errorCallback, initLogParams,
 * initSDKLocale, facebookInit and initWebInterceptor; none of them is defined here.
 */
public class GM99SDKApi extends SdkBaseApiImpl {

    /**
     * The tag used by every LogHelper call in this class.
     */
    public static final String TAG = "GM99SDKApi";

    /**
     * Setup happens in a fixed order because later steps read what earlier ones loaded: initAdSdk
     * reads the config that SdkInformation.init has just loaded, and handleInit gets the bundle
     * from that same instance and reports the outcome to callback.
     */
    @Override
    public void sqSDKInit(Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInit");
        // Most setup receives the application context so it does not hold the activity; only the
        // update check and the pre-register check get the activity itself.
        Context context = activity.getApplicationContext();
        //初始log等工具
        initLogParams(context, "RiverSDK_GM99");
        // 初始化sdk参数
        SdkInformation.getInstance().init(context, "com.lanrato.riversdk.core.config.SDKConfig");
        // 初始化SDK用户信息
        UserInformation.getInstance().init(context);
        // Reset comes right after init on the same singleton, so the user instance is bound to the
        // context before its state is cleared; the isAuthenticated checks below depend on a later
        // login.
        UserInformation.getInstance().resetAndClear(context);
        // 初始化SDK语言配置
        initSDKLocale(context);
        // 初始化广告SDK
        initAdSdk(context, SdkInformation.getInstance().getSdkConfig());
        //初始化Facebook SDK
        facebookInit(context);
        //检测版本更新信息
        UpdateChecker.checkUpdate(activity, "https://sdk-api.example/startup_login_cv", ResourceUtils.getString(context, "a1_sdk_update_dialog_text"), ResourceUtils.getString(context,
                "a1_sdk_update_message"), ResourceUtils.getString(context, "a1_sdk_update_btn_text"));
        // 初始化浮层
        FloatViewManager.getInstance().init(context);
        // 网页静态资源缓存
        initWebInterceptor(context, "webcache", GM99WebViewCacheInterceptor.class);
        // 加载未获取的补单数据
        ResupplyManager.getInstance().loadPendingResupplyAsync(context);
        // Gets only the context and no callback, so init goes on without waiting for its result.
        GM99SDKManager.queryZaState(context);
        // 检查用户是否有预注册奖励
        GM99PurchaseHelper.checkUserFromGooglePreRegister(activity);
        //通过基类来处理初始化回调
        handleInit(context, SdkInformation.getInstance().getSdkBundle(), callback);
    }

    //广告归因SDK初始化
    private void initAdSdk(Context context, DataMap configParams) {
        // The sign is EncryptUtil.encrypt of productId, gameCode, timestamp and secret key joined
        // in that order; for example, PRODUCTID 12, GAMECODE ab, timestamp T and key k give the
        // input 12abTk, and whoever checks the sign has to join the values in the same order.
        String timeStamp = IdUtils.getTimeStamp();
        // The key goes into the sign input only; the bundle carries the sign, the timestamp and
        // the IDs, but never the key.
        String secretKey = configParams.getStringData("SECRETKEY");
        String productId = configParams.getStringData("PRODUCTID");
        String gameCode = configParams.getStringData("GAMECODE");
        String sign = EncryptUtil.encrypt(productId + gameCode + timeStamp + secretKey);
        Bundle arg = new Bundle();
        arg.putString("gameId", productId);
        // The timestamp is sent in plain form next to the sign, so a receiver holding the key can
        // rebuild the same input.
        arg.putString("timeStamp", timeStamp);
        arg.putString("gameCode", gameCode);
        arg.putString("sign", sign);
        arg.putString("url", "https://sdk-api.example/installInfo");
        // The whole config map goes along with the signed bundle, so the attribution manager gets
        // both.
        AttributionManager.getInstance().init(context, configParams, arg);
    }

    /**
     * Registers the callback under LOGIN before starting, so other login screens can reach it too.
     * On success the welcome dialog is shown before callback gets the data; failure and error pass
     * the same status and message on through errorCallback.
     */
    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKAutoLogin");
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);  //将回调对象注册到实例中
        GM99LoginManagerImpl.getInstance().autoLogin(activity, true, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "sqSDKAutoLogin success!");
                GM99LoginManagerImpl.getInstance().showWelcomeDialog(activity);
                callback.onResult(statusCode, data);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "autologin fail! statusCode = " + statusCode + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "autologin error! statusCode = " + statusCode + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }
        });

    }

    /**
     * 游客登录
     */
    @Override
    public void sqSDKGuestLogin(Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKGuestLogin");
        // The callback is registered under LOGIN and is also passed to login, which calls it
        // directly when the login ends.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    /**
     * facebook 登录
     *
     * @param activity activity
     * @param callback callback
     */
    @Override
    public void sqSDKFacebookLogin(Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFacebookLogin");
        // Same path as the guest login; only the UserType differs.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    /**
     * 显示sdk的login页面
     */
    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentLoginView");
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);// 将回调对象注册到实例中
        // showLoginView gets no callback argument, so the LOGIN registration just above is the
        // only link from this view back to callback.
        GM99LoginManagerImpl.getInstance().showLoginView(activity);
    }

    /**
     * 按指定的用户类型登录
     */
    private void login(final Activity activity, final UserType userType, final SDKCallback callback) {
        // Both the guest and the Facebook logins come through here; each passes true and two empty
        // strings, and only userType differs.
        GM99LoginManagerImpl.getInstance().loginWithType(activity, true, userType, "", "", new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "login success! type = " + userType.name());
                GM99LoginManagerImpl.getInstance().showWelcomeDialog(activity);
                callback.onResult(statusCode, data);
                // Only SDKLoginActivity is finished after a successful login; a game activity
                // passed in stays open.
                if (activity != null && activity instanceof SDKLoginActivity) {
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "login fail! type = " + userType.name() + "statusCode = " + statusCode + " errorMsg=" + errorMsg);
                // Failure and error give the game the same errorCallback call; only the log text
                // shows which one happened.
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "login net error! type = " + userType.name() + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }
        });
    }

    /**
     * @param activity   上下文
     * @param serverCode
     * @param roleId
     * @param roleName:
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.i(TAG, "sqSDKReportServerCode serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        // 将服务器参数存储起来
        LoginDao.getInstance().saveRoleInfo(activity, serverCode, roleId, roleName, "");
        // The report is asynchronous and its result is only logged, so the float view steps below
        // run without waiting for it.
        reportServerCodeAndRoleInfo(activity, serverCode, roleId, roleName);

        // 更新浮层角色信息
        RoleInfo roleInfo = new RoleInfo(serverCode, roleId,
                roleName);
        // The role is set before loadFunctionList and show, so the float view loads and shows with
        // this role's data.
        FloatViewManager.getInstance().setRoleInfo(roleInfo);
        FloatViewManager.getInstance().loadFunctionList(activity);
        FloatViewManager.getInstance().show(activity);
        // 同步补单数据
        ResupplyManager.getInstance().checkInGameResupply(activity);
        Gm99PushManager.getInstance().syncFirebaseToken(activity);
        Gm99PushManager.getInstance().checkPermissionStatus(activity);
        Gm99PushManager.getInstance().reportPendingData(activity);
        // 请求查询是否有预注册的礼包
        GM99PurchaseHelper.requestPreRegisterReward(activity, roleId, serverCode, roleName);
    }

    /**
     * <b>方法说明：</b><br> 上报serverId和roleInfo<br/>
     *
     * @param activity    上下文
     */
    private void reportServerCodeAndRoleInfo(Activity activity, String serverCode, String roleId, String roleName) {
        // Each outcome is only logged, so a failed report never reaches the game.
        BusinessCallUtil.reportServerCode(activity, serverCode, roleId, roleName, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "sqSDKReportServerCode onFailure statusCode = " + statusCode + "errorMsg = " + errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + errorMsg);
            }
        });
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        // The event is reported before the login check, so opening the user center is counted even
        // when the user is not logged in.
        EventReporter.getInstance().reportEvent("custom_user_center", "open_usercenter", "{}");
        LogHelper.i(TAG, "sqSDKPresentUserCenterView");
        // When the user is not logged in, a toast is shown and callback is never registered or
        // called.
        if (!UserInformation.getInstance().isAuthenticated()) {
            // 未登录
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
        } else {
            //登陆了:直接启动WebViewActivity
            SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
            // The callback is registered under WEBVIEW before the page opens, and no extra bundle
            // is passed for the ACCOUNT page.
            WebViewLauncher.openWebViewPage(activity, WebViewUtil.WebType.ACCOUNT, null);
        }
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        LogHelper.i(TAG, "sqSDKPresentOnlineChatView");
        if (!UserInformation.getInstance().isAuthenticated()) {
            // 未登录
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        // The URL is built first, then the activity is started directly; this path registers no
        // callback.
        String url = WebViewLauncher.buildWebViewUrl(activity, WebViewUtil.WebType.AUTOCHAT, null);
        WebViewLauncher.startWebViewActivity(activity, url);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentFAQView");
        if (!UserInformation.getInstance().isAuthenticated()) {
            // 未登录
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        // Same flow as online chat, with the FAQ page type.
        String url = WebViewLauncher.buildWebViewUrl(activity, WebViewUtil.WebType.FAQ, null);
        WebViewLauncher.startWebViewActivity(activity, url);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverCode,
                                   String gmProductId, String orderId, String thirdProductId, final SDKCallback callback) {
        // Sets purchaseType to TYPE_IN_APP and remark to an empty string, then calls the full
        // overload.
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverCode, gmProductId, orderId, thirdProductId, "", PurchaseInfo.TYPE_IN_APP, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverCode,
                                   String gmProductId, String orderId, String thirdProductId, int purchaseType, final SDKCallback callback) {
        // Keeps the caller's purchaseType, sets remark to an empty string, then calls the full
        // overload.
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverCode, gmProductId, orderId, thirdProductId, "", purchaseType, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverCode,
                                   String gmProductId, String orderId,
                                   String thirdProductId, String remark, int purchaseType, final SDKCallback callback) {

        LogHelper.i(TAG, "sqSDKInAppPurchase roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverCode +
                " productId=" + gmProductId + " cpOrderId=" + orderId + " cpProductId=" + thirdProductId + " remark=" + remark + " pruchaseType=" + purchaseType);
        // A repeated call inside the fast-click window returns silently; callback is neither
        // registered nor called, so the game gets no result for the dropped purchase.
        if (IdUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }

        // 未登录需要提示登录
        if (!UserInformation.getInstance().isAuthenticated()) {
            // 未登录
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }

        // Registered under PURCHASE and also passed to purchase, so both the purchase flow and
        // anything that looks up PURCHASE reach the same callback.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serverCode, gmProductId, orderId,
                thirdProductId, remark, purchaseType);
        // The purchase event below is recorded as soon as this call returns, whatever result
        // callback gets later.
        GM99PurchaseHelper.purchase(activity, purchaseInfo, callback);
        // 调用内购之后记录事件
        EventReporter.getInstance().reportPurchase(purchaseInfo);
    }

    @Override
    public void sqSDKLogout(final Context context, final SDKCallback callback) {
        // The user type is read before logout starts and captured for the manager, which is told
        // which kind of session to end.
        final UserType userType = UserInformation.getInstance().getUserType();
        LogHelper.i(TAG, "sqSDKLogout userType = " + userType);
        GM99LoginManagerImpl.getInstance().logout(context, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "sqSDKLogout success!");
                // 隐藏浮层
                FloatViewManager.getInstance().destroy();
                LoginDao.getInstance().setFloatViewFunInfo(context, null);
                LoginDao.getInstance().setFloatViewUrl(context, "");
                // 清除token存储到本地的缓存
                FirebasePrefs.getInstance().setFcmToken(context, "");
                callback.onResult(statusCode, data);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "sqSDKLogout fail! msg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "sqSDKLogout net error! msg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }
        });
    }

    @Override
    public void sqSDKFacebookShare(Activity context, String sdkUserId, String serverCode, String roleId, String roleName, String imageLocalPath, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFacebookShare id=" + sdkUserId + " serverId=" + serverCode + " roleId=" + roleId + " roleName=" + roleName + " path=" + imageLocalPath);
        //发送之前先注册回调
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.SHARE, callback);

        // The host and key are set on the share manager singleton before shareImage is called.
        Bundle requestParams = new Bundle();
        requestParams.putString("FBSOCIAL_APP_HOST", "https://social-apps.example/");
        requestParams.putString("SECRETKEY", "YOUR_SECRET_KEY");
        ShareAwardInfo shareAwardInfo = new ShareAwardInfo(serverCode, roleId, roleName, sdkUserId);
        FacebookShareManager.getInstance().setRequestParams(requestParams);
        FacebookShareManager.getInstance().shareImage(context, shareAwardInfo, imageLocalPath,
                new ShareResultListener() {
                    @Override
                    public void onFinished(int status, String msg) {
                        // 进行回调
                        Map<String, String> data = new HashMap<>();
                        data.put("msg", msg);
                        callback.onResult(status, data);
                    }
                });
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity context, String serverCode, String roleId, String roleName) {

        LogHelper.i(TAG, "sqSDKPresentFacebookSocialCenter serverId=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        // Without a login, a toast is shown and the social activity does not start.
        if (!UserInformation.getInstance().isAuthenticated()) {
            // 未登录
            ToastUtil.toastByResName(context, "a1_toast_login_info");
            return;
        }
        // Role data and the Facebook app ID from the config go into PARAMS_BUNDLE, while the host
        // and key go into REQUEST_BUNDLE; both are added to the intent under those extra names.
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("serverId", serverCode);
        paramsBundle.putString("roleId", roleId);
        paramsBundle.putString("roleName", roleName);
        paramsBundle.putString("appId", SdkInformation.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID"));
        Bundle requestBundle = new Bundle();
        requestBundle.putString("FBSOCIAL_APP_HOST", "https://social-apps.example/");
        requestBundle.putString("SECRETKEY", "YOUR_SECRET_KEY");
        Intent intent = new Intent(context, FacebookSocialActivity.class);
        intent.putExtra("PARAMS_BUNDLE", paramsBundle);
        intent.putExtra("REQUEST_BUNDLE", requestBundle);
        context.startActivity(intent);
    }

    @Override
    public void sqSDKOpenWebFloatView(final Activity activity, final String serverCode, final String roleId, final String roleName) {
        LogHelper.i(TAG, "sqSDKOpenWebFloatView serverId=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        if (!UserInformation.getInstance().isAuthenticated()) {
            // 未登录
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }

        // Reads the URL that LoginDao saved; logout clears it to an empty string.
        String url = LoginDao.getInstance().getFloatViewUrl(activity);
        LogHelper.i(TAG, "sqSDKOpenWebFloatView url = " + url);
        // When the URL is empty, the method returns without a toast, so after logout this call
        // does nothing.
        if (!StringUtils.isNotEmpty(url)) {
            return;
        }
        // 打开浮层统计
        FloatViewPresenter presenter = new FloatViewPresenter();
        // The click is recorded only when a URL exists, and before the page opens.
        presenter.statisticClick(activity, "1", "\u6253\u5f00\u6d6e\u5c42", "open_window");
        // The URL and role data go in the bundle for the FLOATVIEW_MENU page.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("roleId", roleId);
        bundle.putString("serverId", serverCode);
        bundle.putString("roleName", roleName);
        WebViewLauncher.openWebViewPage(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, final String sdkUserId,
                                      String path, String serverCode, String roleId, String roleName,
                                      final SDKCallback callback) {
        // Nothing is registered here, unlike sqSDKFacebookShare; FacebookShareAction gets callback
        // directly and is the only route for the result.
        ShareAwardInfo awardInfo = new ShareAwardInfo(serverCode, roleId, roleName, sdkUserId);
        FacebookShareAction shareAction = new FacebookShareAction(activity, socialType, callback);
        shareAction.shareImageWithAward(awardInfo, path);
    }

    /**
     * 设置广告渠道数据回调
     *
     * @param context
     * @param callback
     */
    @Override
    public void sqSDKSetAdChannelDataCallback(Activity context, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKSetAdChannelDataCallback");
        // Sets one ResultCallback on the attribution singleton: success data passes through
        // unchanged, and failure and error both go through errorCallback.
        AttributionManager.getInstance().setResultCallback(new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                callback.onResult(statusCode, data);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                errorCallback(statusCode, errorMsg, callback);
            }
        });
    }


    /**
     * After the base creation, the launch intent goes to the push manager so that a push which
     * opened the activity gets handled; onNewIntent does the same for later intents.
     */
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // 处理Push的相关数据
        Gm99PushManager.getInstance().handleLaunchIntent(activity, activity.getIntent());
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // The float view follows the activity's visibility: resumed here, and paused in onPause
        // and onStop.
        FloatViewManager.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {

        super.onPause(activity);
        FloatViewManager.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        // onStop also calls the float view's onPause, so for the float view stopping works the
        // same as pausing.
        FloatViewManager.getInstance().onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Destroys the float view as logout does; sqSDKReportServerCode shows it again.
        FloatViewManager.getInstance().destroy();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // The base class handles the new intent first, then the push manager gets it.
        super.onNewIntent(activity, intent);
        // 处理Push的相关数据
        Gm99PushManager.getInstance().handleNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; the login manager then gets all of them,
        // whatever the requestCode.
        super.onActivityResult(activity, requestCode, resultCode, data);
        // 交给登录管理处理返回结果
        GM99LoginManagerImpl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }


}
