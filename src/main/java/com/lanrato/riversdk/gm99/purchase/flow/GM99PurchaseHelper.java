/*
 * Runs the in-app purchase flow and the related server calls for this SDK. purchase checks the
 * login, saves and submits the order info, then sends an anonymous, unverified user through a
 * bind-status check that re-enters purchase on success. Otherwise it either opens the store
 * purchase screen or shows a payment-choice dialog. The submit call's callback writes the stored
 * third-party payment flag in GM99PurchaseDao, and purchase reads that flag right after starting
 * the submit call without waiting for it. The pre-register methods verify a configured product
 * through the presenter and keep once-only markers in the same DAO. requestOrderId and
 * requestServerDeliver build signed POST requests from the config and user singletons.
 */
package com.lanrato.riversdk.gm99.purchase.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.ConfirmDialog;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.listener.PaymentListener;
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.request.HttpRequestManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.purchase.dao.GM99PurchaseDao;
import com.lanrato.riversdk.gm99.purchase.view.PaymentChoiceDialog;
import com.lanrato.riversdk.gm99.purchase.presenter.GM99PurchasePresenterImpl;
import com.lanrato.riversdk.gm99.server.BusinessCallUtil;
import com.lanrato.riversdk.gm99.server.WebViewLauncher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, so the helper is used through the class and holds no instance state;
 * shared state lives in the UserInformation, SdkInformation and GM99PurchaseDao singletons.
 */
public class GM99PurchaseHelper extends BasePurchaseManager {
    public static final String TAG = "GM99PurchaseManagerImpl";

    /**
     * Entry point for a purchase; every outcome reaches the caller either through callback
     * directly or through the base-class sendResult/sendStatus helpers and the screens it opens.
     */
    public static void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.i(TAG, "purchase info = " + purchaseInfo.toString());

        // An unauthenticated user gets result code 2 with the localized login message, and nothing
        // is saved or submitted.
        if (!UserInformation.getInstance().isAuthenticated()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase error msg = not login!");
            Map<String, String> callbackResult = new HashMap<String, String>();
            callbackResult.put("msg", activity.getString(ResourceUtils.getStringId(activity, "a1_toast_login_info")));
            callback.onResult(2, callbackResult);
            return;
        }

        // Save and submit run before the bind check, so a user who passes the bind check has them
        // run a second time when purchase is re-entered.
        savePurchaseInfo(activity, purchaseInfo);
        // 提交充值信息
        submitPurchaseInfo(activity, purchaseInfo);
        PurchaseDao purchaseDao = GM99PurchaseDao.getInstance();

        // Only an anonymous account that is not yet real-name verified takes this branch; any
        // other user type goes straight to channel selection.
        if (UserInformation.getInstance().getUserType() == UserType.ANYNOMOUS_TYPE && !UserInformation.getInstance()
                .isRealNameVerified()) {
            LogHelper.i(TAG, "sqSDKInAppPurchase userType:" + UserInformation.getInstance().getUserType() + " isBind:"
                    + UserInformation.getInstance().isRealNameVerified());
            // The pending-bind flag is stored before the asynchronous bind check starts, so it is
            // set whatever that check returns.
            purchaseDao.setPendingBind(activity, true);
            // 判断用户绑定信息
            checkUserBindAndPurchase(activity, purchaseInfo, callback);
            return;
        }

        // Read from the SDK bundle on every call, so a change to the publish platform applies to
        // the next purchase.
        String publishPlatform = SdkInformation.getInstance().getSdkBundle()
                .getStringData("RiverSDK.PublishPlatform");
        boolean purchaseSupported = purchaseDao.isPurchaseSupported(activity);
        // The store screen opens directly only when the platform is exactly googlePlay and the
        // flag is false. For example, googlePlay with false opens the store view, googlePlay with
        // true shows the dialog, and any other platform shows the dialog whatever the flag is.
        if ("googlePlay".equals(publishPlatform) && !purchaseSupported) {
            openPurchaseView(activity, purchaseInfo);
        } else {
            LogHelper.i(TAG, "sqSDKInAppPurchase googlePlay:" + publishPlatform);
            showChooseRechargeModeDialog(activity, purchaseInfo, callback);
        }
    }

    /**
     * Claims the pre-registration reward product once per install, as long as the DAO marker is
     * not set; the caller gets no result, and the outcome only goes to logs and analytics events.
     */
    public static void requestPreRegisterReward(final Activity activity, String roleId, String serverId, String roleName) {
        // The bundle value takes precedence over the string resource; if both are empty, the
        // method returns without logging anything.
        String productId = SdkInformation.getInstance().getSdkBundle()
                .getStringData("RiverSDK.PreRegisterId");
        if (TextUtils.isEmpty(productId)) {
            productId = activity.getString(ResourceUtils.getStringId(activity, "gp_pre_register_product_id"));
        }
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        LogHelper.i(TAG, "getGooglePreRegisterRewardIfNeed productId=" + productId);
        //Check if you had get the reward
        if (GM99PurchaseDao.getInstance().hasGotPreRegisterReward(activity)) {
            LogHelper.i(TAG, "you had get the pre-register reward. id=" + productId);
            return;
        }
        // Role and server data are passed positionally together with fixed strings; productId
        // comes from the lookup above.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, "1", serverId, productId, "", "", "1");
        // The purchase is reported before verification, so every attempt past the marker check is
        // counted, including ones that fail.
        EventReporter.getInstance().reportPurchase(purchaseInfo);

        // 设置googlePlay apiKey
        PlatformInfo.setGoogleApiKey(SdkInformation.getInstance().getSdkConfig().getStringData("GOOGLE_API_KEY"));
        // A new presenter is created for each call, so no verification state carries over between
        // calls.
        GM99PurchasePresenterImpl purchasePresenter = new GM99PurchasePresenterImpl();
        purchasePresenter.verifyPurchase(activity, PlatformInfo.Platform.GOOGLEPLAY, purchaseInfo,
                new PurchaseCallback<Bundle>() {

                    @Override
                    public void onSuccess(Bundle result) {
                        LogHelper.w(TAG, "getPreRegisterReward onSuccess");
                        // The marker is written only on success; failure, error and cancel leave
                        // it unset, so the next call tries again.
                        GM99PurchaseDao.getInstance().markPreRegisterReward(activity);
                        EventReporter.getInstance().reportEvent("custom_pre_register_reward", "get_reward_success", "");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Each failure sends two events: a raw map with the integer code, then the
                        // named fail event with the code as a string.
                        Map<String, Object> map = new HashMap<>();
                        map.put("errorCode", code);
                        map.put("msg", msg);
                        EventReporter.getInstance().reportEvent(map);
                        String error = "[ code = " + code + " ] " + msg;
                        LogHelper.w(TAG, "getPreRegisterReward onFailure msg = " + error);
                        Map<String, Object> params = new HashMap<String, Object>(2);
                        params.put("errorCode", String.valueOf(code));
                        params.put("msg", msg);
                        EventReporter.getInstance().reportEvent("custom_pre_register_reward", "get_reward_fail", params);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "getPreRegisterReward onCancel");
                    }

                    @Override
                    public void onError(int errorCode, String msg, Map<String, Object> extra) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("errorCode", errorCode);
                        map.put("msg", msg);
                        // extra is merged after errorCode and msg, so any extra entry with the
                        // same key replaces those values in this event.
                        map.putAll(extra);
                        EventReporter.getInstance().reportEvent(map);
                        String error = "[ code = " + errorCode + " ] " + msg;
                        LogHelper.w(TAG, "getPreRegisterReward onError msg = " + error);
                        Map<String, Object> params = new HashMap<String, Object>(2);
                        params.put("errorCode", String.valueOf(errorCode));
                        params.put("msg", msg);
                        EventReporter.getInstance().reportEvent("custom_pre_register_reward", "get_reward_fail", params);
                    }
                });
    }

    /**
     * Check if you had pre-register in google, if not,check it
     */
    public static void checkUserFromGooglePreRegister(final Activity activity) {
        // The application context is captured for the DAO calls in the callbacks, so they do not
        // keep a reference to the activity.
        final Context appContext = activity.getApplicationContext();
        String productId = SdkInformation.getInstance().getSdkBundle()
                .getStringData("RiverSDK.PreRegisterId");
        if (TextUtils.isEmpty(productId)) {
            productId = activity.getString(ResourceUtils.getStringId(activity, "gp_pre_register_product_id"));
        }
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        LogHelper.i(TAG, "checkUserFromGooglePreRegister productId=" + productId);
        // Once the check marker is set, no verification runs again.
        if (GM99PurchaseDao.getInstance().isPreRegisterChecked(appContext)) {
            return;
        }
        // Only the product id is set here; no role or server data is available to this check.
        final PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setProductId(productId);

        // 设置googlePlay apiKey
        PlatformInfo.setGoogleApiKey(SdkInformation.getInstance().getSdkConfig().getStringData("GOOGLE_API_KEY"));
        GM99PurchasePresenterImpl purchasePresenter = new GM99PurchasePresenterImpl();
        purchasePresenter.verifyPurchase(activity, PlatformInfo.Platform.GOOGLEPLAY, purchaseInfo,
                new PurchaseCallback<Bundle>() {

                    @Override
                    public void onSuccess(Bundle result) {
                        LogHelper.i(TAG, "checkUserFromGooglePreRegister onSuccess");
                        //如果是第一次登录上报event
                        if (!GM99PurchaseDao.getInstance().isPreRegisterChecked(appContext)) {
                            EventReporter.getInstance().reportEvent("custom_pre_register_reward", "from_pre_register", "");
                        }
                        GM99PurchaseDao.getInstance().markPreRegisterChecked(appContext);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Failure and error do not set the marker, so the check repeats on the
                        // next call.
                        Map<String, Object> map = new HashMap<>();
                        map.put("errorCode", code);
                        map.put("msg", msg);
                        EventReporter.getInstance().reportEvent(map);
                        String error = "[ code = " + code + " ] " + msg;
                        LogHelper.w(TAG, "checkUserFromGooglePreRegister onFailure msg = " + error);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "checkUserFromGooglePreRegister onCancel");
                    }

                    @Override
                    public void onError(int errorCode, String msg, Map<String, Object> extra) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("errorCode", errorCode);
                        map.put("msg", msg);
                        map.putAll(extra);
                        EventReporter.getInstance().reportEvent(map);
                        String error = "[ code = " + errorCode + " ] " + msg;
                        LogHelper.w(TAG, "checkUserFromGooglePreRegister onFailure msg = " + error);
                    }
                });
    }

    /**
     * Lets the user pick the store purchase screen, the web recharge page, or cancel; each choice
     * is handled entirely in the listener.
     */
    private static void showChooseRechargeModeDialog(final Activity activity,
                                                     final PurchaseInfo info, final SDKCallback callback) {
        LogHelper.i(TAG, "showChooseRechargeModeDialog");
        PaymentChoiceDialog paymentChoiceDialog = new PaymentChoiceDialog(activity, new PaymentListener() {

            @Override
            public void onGooglePlayPayment() {
                // Google支付
                openPurchaseView(activity, info);
            }

            @Override
            public void onThridPayment() {
                // 第三方充值
                sendResult(10007,
                        activity.getString(ResourceUtils.getStringId(activity, "r1_thrid_payment_close")), callback);
                String rechargeUrl = WebViewLauncher.buildPassportUrl(activity, WebViewUtil.WebType.RECHARGE, null);
                WebViewLauncher.startWebViewActivity(activity, rechargeUrl);
            }

            @Override
            public void onCancel() {
                // Dismissing the dialog reports status -1 with the localized cancel text.
                sendStatus(-1,
                        activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text")), callback);
            }
        });
        paymentChoiceDialog.show();
    }

    /**
     * Runs without a caller callback; its only effect is the stored flag that purchase reads to
     * route the next purchase.
     */
    public static void submitPurchaseInfo(final Activity activity, final PurchaseInfo info) {
        // Server, product and role fields are taken from info as they are; none of them is checked
        // here.
        BusinessCallUtil.getThirdPaymentStatus(activity, info.getServerId(), info.getProductId(), info.getRoleId(),
                info.getRoleName(), info.getRoleLevel(), new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int status, JSONObject data) {
                        // The third-party payment status result only sets the stored third-party
                        // payment flag: true on success, false on failure or error.
                        GM99PurchaseDao.getInstance().setPurchaseSupported(activity, true);
                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        GM99PurchaseDao.getInstance().setPurchaseSupported(activity, false);
                    }

                    @Override
                    public void onError(int status, String msg) {
                        GM99PurchaseDao.getInstance().setPurchaseSupported(activity, false);
                    }
                });
    }

    /**
     * Asks the server whether the anonymous account is bound and continues the purchase only if it
     * is.
     */
    private static void checkUserBindAndPurchase(final Activity activity, final PurchaseInfo info, final SDKCallback callback) {
        BusinessCallUtil.getUserBindStatus(activity, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int status, JSONObject data) {
                LogHelper.i(TAG, "sqSDKInAppPurchase bind success!");
                // Marking the user verified before calling purchase again is what stops a loop,
                // because the re-entered call no longer matches the anonymous-and-unverified
                // branch.
                UserInformation.getInstance().setRealNameVerified(true);
                // The session token is replaced with the BINDING_USER value from the response;
                // optString gives an empty string if the key is missing.
                UserInformation.getInstance().setToken(data.optString("BINDING_USER"));
                purchase(activity, info, callback);
            }

            @Override
            public void onFailure(int status, String msg) {
                LogHelper.w(TAG, "sqSDKInAppPurchase bind failed!");
                // Status 90001 means the account is not bound: the verified flag is cleared and
                // the upgrade prompt is shown. Any other failure status and message go to the
                // caller unchanged.
                if (status == 90001) {
                    UserInformation.getInstance().setRealNameVerified(false);
                    showUpgradeAccountDialog(activity, callback);
                } else {
                    sendStatus(status, msg, callback);
                }
            }

            @Override
            public void onError(int status, String msg) {
                // Request errors go to the caller with their own status and message, and no dialog
                // is shown.
                LogHelper.e(TAG, "sqSDKInAppPurchase request user bind info fail! net error=" + msg);
                sendStatus(status, msg, callback);
            }
        });
    }

    /**
     * Asks an unbound anonymous user to upgrade the account instead of paying; either button
     * completes the caller's callback with -1.
     */
    private static void showUpgradeAccountDialog(final Activity activity, final SDKCallback callback) {
        final String cancelText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"));
        String confirmText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_confirm"));
        String title = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_account"));
        String content = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_info"));

        ConfirmCallback confirmListener = new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Confirming completes the callback through sendResult with -1 and the cancel
                // text, then opens the account-upgrade web page.
                sendResult(-1, cancelText, callback);
                WebViewLauncher.openWebViewPage(activity, WebViewUtil.WebType.UPDATE, null);
            }

            @Override
            public void onCancel() {
                // Cancelling reports the same -1 and text through sendStatus, without opening a
                // page.
                sendStatus(-1, cancelText, callback);
            }
        };
        ConfirmDialog.Builder dialog =
                new ConfirmDialog.Builder()
                        .setCancelText(cancelText)
                        .setComfirmText(confirmText)
                        .setContent(content)
                        .setOnBtnClickListener(confirmListener);
        // The dialog is built against the activity, so it needs a live activity at this point.
        dialog.build(activity).show();
    }

    /**
     * The view is started by a fully qualified class name string, so renaming or moving that view
     * class also means updating this string.
     */
    private static void openPurchaseView(Activity activity, PurchaseInfo info) {
        // 打开支付界面
        String className = "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView";
        startActivityByName(activity, className, info);
    }


    /**
     * 请求orderId
     */
    public static void requestOrderId(final Activity activity, final PurchaseInfo info,
                                             final PurchaseProductDetails productDetails,
                                             final ResultCallback<String> callback) {

        // Requests a server order id for a store product; the price and currency come from the
        // store's product details, not from info.
        LogHelper.d(TAG, "getOrderId purchaseProductDetails:" + productDetails);

        String currencyCode = productDetails.getCurrencyCode(); // 当前国家本地货币, 如USD
        String localMoney = productDetails.getPriceMicros(); // 本地货币支付价格
        String timeStamp = IdUtils.getTimestamp();
        // The account id, account name and config values are read at call time, so a login change
        // between calls changes both the sign and the parameters.
        String userId = UserInformation.getInstance().getAccountId();
        String key = SdkInformation.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String loginAccount = UserInformation.getInstance().getAccountName();
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");

        // 计算sign
        String signStr = key + gameId + info.getServerId() + loginAccount
                + info.getProductId() + info.getCpOrderId() + localMoney + currencyCode + timeStamp;
        String sign = EncryptUtil.encrypt(signStr);

        // The timeStamp sent here must be the same value that went into the sign; calling
        // getTimestamp again would make the sign mismatch.
        Bundle params = new Bundle();
        params.putString("productId", info.getProductId());
        params.putString("serverId", info.getServerId());
        params.putString("roleId", info.getRoleId());
        params.putString("roleName", info.getRoleName());
        params.putString("roleLevel", info.getRoleLevel());
        params.putString("cpOrderId", info.getCpOrderId());
        params.putString("remark", info.getRemark());
        params.putString("loginAccount", loginAccount);
        params.putString("userId", userId);
        params.putString("localMoney", localMoney);
        params.putString("localCurrency", currencyCode);
        params.putString("sign", sign);
        params.putString("timeStamp", timeStamp);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);
        params.putString("serverId", info.getServerId());

        RequestEntity request = new RequestEntity(params);

        String url = "https://store.example/google_play/submit";
        HttpRequestManager.getInstance().doPostRequest(
                activity, url, request, false, new ApiCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject jsonObject) {
                        // A null response body invokes none of the callback methods, so the caller
                        // never hears back in that case.
                        if (jsonObject != null) {
                            int result = jsonObject.optInt("result");
                            String msg = jsonObject.optString("msg");
                            // Only result 1 counts as success, and the order id is read from
                            // data.orderId; any other result goes to onFailure with code 0 and the
                            // server message.
                            if (result == 1) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                callback.onSuccess(1, data.optString("orderId"));
                            } else {
                                callback.onFailure(0, msg);
                            }
                        }
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        // Transport errors are always reported with code 10001, whatever the
                        // underlying cause.
                        callback.onError(10001, errorMsg);
                    }
                }
        );
    }

    /**
     * 支付成功后请求服务器发货, 首次请求retry=0
     */
    public static void requestServerDeliver(final Activity activity, final PurchaseInfo info,
                                            final StorePurchaseData storePurchaseData,
                                            final ResultCallback<StorePurchaseData> callback) {
        // Reuses buildDeliverRequest, then adds the retry counter, which is 0 on this path.
        LogHelper.d(TAG, "requestServerDeliver storePurchaseData:" + storePurchaseData);
        RequestEntity request = buildDeliverRequest(info, storePurchaseData);
        request.put("retry", "0");
        // The target URL travels inside the entity; removing it here means it is not also posted
        // as a form field.
        String url = request.remove("url");

        HttpRequestManager.getInstance().doPostRequest(
                activity, url, request, false, new ApiCallback<JSONObject>() {

                    @Override
                    public void callbackSuccess(JSONObject jsonObject) {
                        // As in requestOrderId, a null body leaves the callback uncalled.
                        if (jsonObject != null) {
                            int result = jsonObject.optInt("result");
                            String msg = jsonObject.optString("msg");
                            if (result == 1) {
                                // On success the caller gets back the same StorePurchaseData it
                                // passed in, so it can finish that store purchase.
                                callback.onSuccess(1, storePurchaseData);
                            } else {
                                callback.onFailure(0, msg);
                            }
                        }
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        if (callback != null) {
                            callback.onError(10001, errorMsg);
                        }
                    }
                }
        );
    }

    /**
     * Builds the signed delivery request; the target URL is stored under the url key, so callers
     * have to remove it before sending the request.
     */
    public static RequestEntity buildDeliverRequest(PurchaseInfo info, StorePurchaseData storePurchaseData) {
        String timeStamp = IdUtils.getTimestamp();
        String key = SdkInformation.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String loginAccount = UserInformation.getInstance().getAccountName();

        // 计算sign
        String signStr = key + storePurchaseData.getOriginPurchaseData() + storePurchaseData.getSignature()
                + storePurchaseData.getDeveloperPayload() + timeStamp;
        String sign = EncryptUtil.encrypt(signStr);

        Bundle paramBundle = new Bundle();
        paramBundle.putString("gameId", gameId);
        paramBundle.putString("productId", storePurchaseData.getProductId());
        paramBundle.putString("timeStamp", timeStamp);
        paramBundle.putString("sign", sign);
        paramBundle.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
        paramBundle.putString("dataSignature", storePurchaseData.getSignature());
        // The developer payload is sent as orderId, which ties the store purchase to the order id
        // the server issued.
        paramBundle.putString("orderId", storePurchaseData.getDeveloperPayload());
        paramBundle.putString("gameCode", gameCode);
        // The URL is kept in the bundle so each caller gets the endpoint together with the
        // parameters and takes it out itself.
        paramBundle.putString("url", "https://store.example/google_play/callback");
        paramBundle.putString("loginAccount", loginAccount);

        // With a null info, the reward, user and role fields are left out, but the sign stays
        // valid because it does not depend on them.
        if (info != null) {
            String userId = UserInformation.getInstance().getAccountId();
            paramBundle.putString("isReward", info.isReward());
            paramBundle.putString("userId", userId);
            paramBundle.putString("serverId", info.getServerId());
            paramBundle.putString("roleName", info.getRoleName());
            paramBundle.putString("roleId", info.getRoleId());
        }

        return new RequestEntity(paramBundle);
    }
}
