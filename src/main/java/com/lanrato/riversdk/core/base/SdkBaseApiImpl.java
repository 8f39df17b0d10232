/*
 * Forms the shared base of the SDK's public API: it routes game calls to managers such as
 * ShareManager, SkuDetailManager, SocialManager and AttributionManager, and leaves init, login,
 * logout, server reporting and the user center abstract for subclasses. Results reach the game
 * through SDKCallback.onResult as a code plus a Map; the paths shown here use 1 for success and 0
 * or a passed-through error code for failure. Activity lifecycle calls feed AttributionManager,
 * set up SdkInformation and UserInformation in onResume and tear them down in onDestroy. Locale,
 * logging, init-result and web cache helpers are offered to subclasses for their own init work.
 * Many platform-specific entry points have empty bodies and do nothing unless a subclass overrides
 * them.
 */
package com.lanrato.riversdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.auth.platform.PlatformAuthenticator;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.deeplink.DebugModeChecker;
import com.lanrato.riversdk.core.deeplink.DeepLinkHandler;
import com.lanrato.riversdk.core.login.helper.LogSwitcher;
import com.lanrato.riversdk.core.login.manager.LoginStateManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.sku.SkuDetailManager;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.SocialManager;
import com.lanrato.riversdk.core.social.helper.SocialLoginHelper;
import com.lanrato.riversdk.core.tracking.AttributionManager;
import com.lanrato.riversdk.core.util.LocaleUtils;
import com.lanrato.riversdk.core.webveiew.config.WebCacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.router.RouterManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Abstract, so a concrete subclass must supply the abstract init, login, logout, server-report and
 * user-center methods; every other override here can be inherited as it stands.
 */
public abstract class SdkBaseApiImpl extends RiverSDKApi implements RiverSdkApi {
    /**
     * Log tag used by every LogHelper call in this class.
     */
    public static final String TAG = "RiverSDKBaseApiImpl";

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void sqSDKInit(Activity activity) {
        // Passes a null callback, so subclass implementations of the two-argument form must accept
        // a null callback.
        sqSDKInit(activity, null);
    }

    @Override
    public abstract void sqSDKInit(Activity activity, SDKCallback callback);

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int languageType) {
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + languageType);
        // Stores the numeric language type first, so a later initSDKLocale takes its stored-type
        // branch, then applies it to the application context and saves the resulting locale's
        // language code and full string, for an English-US locale "en" and "en_US".
        UserInformation.getInstance().setLanguageType(languageType);
        Configuration config = LocaleUtils.updateLocale(activity.getApplicationContext(), languageType);
        LocaleUtils.saveLocale(config.locale.getLanguage(), config.locale.toString());
    }

    @Override
    public abstract void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    @Override
    public abstract void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    @Override
    public abstract void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    /**
     * Google, Twitter, Naver, Line and Huawei login and platform bind and unbind below are empty
     * here: the callback is never called unless a subclass overrides them.
     */
    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {

    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {

    }

    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {

    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {

    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType type, SDKCallback callback) {
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback) {
    }

    @Override
    public abstract void sqSDKLogout(Context context, SDKCallback callback);

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
    }

    @Override
    public abstract void sqSDKReportServerCode(Activity context, String serverId, String roleId, String roleNickname);

    @Override
    public void sqSDKReportServerCode(Activity context, String serverId) {
        // Reports a server without role data by passing empty strings for role id and nickname to
        // the abstract four-argument form.
        sqSDKReportServerCode(context, serverId, "", "");
    }

    @Override
    public void sqSDKInAppPurchase(Activity context, String storeId, String productName, String productDesc,
        String price, String currencyCode,
        String roleId, String extra,
         int purchaseType, SDKCallback callback){
        // Dispatches on purchaseType: TYPE_IN_APP goes to the nine-argument overload and
        // TYPE_SUBSCRIPTION to sqSDKSubscriptionPurchase, both empty here unless overridden; any
        // other value is only logged and the callback is never invoked.
        if(PurchaseInfo.TYPE_IN_APP == purchaseType){
            sqSDKInAppPurchase(context, storeId, productName, productDesc, price, currencyCode, roleId, extra, callback);
        }else if(PurchaseInfo.TYPE_SUBSCRIPTION == purchaseType){
            sqSDKSubscriptionPurchase(context, storeId, productName, productDesc, price, currencyCode, roleId, extra, callback);
        }else{
            LogHelper.e(TAG, "sqSDKInAppPurchase purchaseType[" + purchaseType + "] error!");
        }
    }

    @Override
    public void sqSDKInAppPurchase(Activity context, String storeId, String productName, String productDesc,
        String price, String currencyCode,
        String roleId, String extra, SDKCallback callback){

        }

    @Override
    public void sqSDKInAppPurchase(Activity context, String storeId, String productName, String productDesc,
         String price, String currencyCode,
         String roleId, String extra,String subscriptionId ,int purchaseType, SDKCallback callback) {

    }


    /**
     * Link, game helper, FAQ, login view, chat, notice and float views are empty defaults; their
     * callbacks are not invoked here.
     */
    @Override
    public void sqSDKOpenLink(Activity activity, String linkName,ShowViewCallback callback){
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity,ShowViewCallback callback){

    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
    }

    @Override
    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
    }

    @Override
    public void sqSDKPresentNoticeView(Context context,ShowViewCallback callback){
    }


    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String serverCode, String roleId, String roleName){
    }

    /**
     * The full share overload is empty here; the shorter overload below is the one that reaches
     * ShareManager.
     */
    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareNickName,
                                      String imageTitle,String imageDescription, String imgPath,
                                      String urlString,
                                      SDKCallback callback) {

    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String imageTitle,
                                      String imageOrUrl,String imgPath, SDKCallback callback){
        // Hands the whole share, including the callback, to ShareManager; imageOrUrl is logged as
        // the share URL.
        LogHelper.i(TAG, "shareToSocialApp shareUrl" + imageOrUrl +"imgPath="+imgPath+" socialType="+socialType);
        ShareManager.getInstance().shareToSocialApp(activity,socialType,imageTitle,imageOrUrl,imgPath,callback);
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFBInGameFriendInfo");
        ShareManager.getInstance().requestFBInGameFriendInfo(activity,callback);
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String imageUrl, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInviteFBFriends title=" + title + " message=" + imageUrl);
        ShareManager.getInstance().inviteFBFriends(activity,title,imageUrl,callback);
    }

    @Override
    public void sqSDKFacebookShare(Activity activity, String imageTitle, String imageDescription, String linkURL,
                                   String imgPath, String content, SDKCallback callback) {

    }

    @Override
    public void sqSDKKakaoShare(Activity activity, String imageTitle, String imageDescription, String linkURL,
                                String imgPath, String content, SDKCallback callback) {

    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback){
        LogHelper.i(TAG, "sqSDKGetDeepLinkData");
        // Adapts ShareManager's ResultCallback to the SDKCallback: success forwards code and map
        // unchanged, while failure and error both go through errorCallback, so the game sees the
        // same shape for either.
        ShareManager.getInstance().getDeepLinkData(activity, intent,
                new ResultCallback<Map<String,String>>() {
                    @Override
                    public void onSuccess(int code, Map<String,String> result) {
                        // Unlike errorCallback this path does no null check, so callers must pass
                        // a callback.
                        callback.onResult(code,result);
                    }
                    @Override
                    public void onFailure(int code, String msg) {
                        errorCallback(code,msg,callback);
                    }
                    @Override
                    public void onError(int code, String msg) {
                        errorCallback(code,msg,callback);
                    }
                });
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView");
        // Naver parameters are read from string resources only when the platform does not report
        // itself configured; when it does, the resources are not read again and the main view
        // starts directly.
        if(!PlatformInfo.platformMap.get(PlatformInfo.Platform.NAVER).isConfigured()){
            String cafeId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientSecret");
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView cafeId=" + cafeId);
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientId=" + clientId);
            // The client secret itself is never logged; only a mask shows whether it is set.
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientSecret=" + (StringUtils.isNotEmpty(clientSecret) ? "***" : ""));
            // All three values must be non-empty; if any is missing, the main view is not opened
            // and only an error is logged.
            if(StringUtils.isNotEmpty(clientId) && StringUtils.isNotEmpty(cafeId)&& StringUtils.isNotEmpty(clientSecret)){
                PlatformInfo.initNaverParams(cafeId,clientId,clientSecret, AppInfoUtils.getAppName(activity.getApplicationContext()));
                new SocialLoginHelper().setPlatform(PlatformInfo.Platform.NAVER)
                        .start(activity);
            }else{
                LogHelper.e(TAG, "sqSDKPresentNaverSDKMainView" + " " + "the params is empty!");
            }
        }else{
            new SocialLoginHelper().setPlatform(PlatformInfo.Platform.NAVER)
                    .start(activity);
        }
    }


    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverCode, String roleId, String roleName) {

    }

    /**
     * Ad channel callback and the Google and Facebook event reports below are empty defaults.
     */
    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {

    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String criteoLog, String clientId) {

    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String variance, double adjustedVariance, String email) {

    }

    @Override
    public boolean sqSDKhasLogin() {
        // Login state comes solely from LoginStateManager.
        return LoginStateManager.isLoggedIn();
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(final Activity context,final List<String> skuList, final SDKCallback callback) {
        // Defaults to in-app products.
        sqSDKRequestGoogleSkuDetail(context, PurchaseInfo.TYPE_IN_APP, skuList, callback);
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(final Activity context,int purchaseType,final List<String> skuList, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKRequestGoogleSkuDetail the skuList size = " + (skuList == null?"0":String.valueOf(skuList.size())));
        // Shared result map for every failure path; it only ever carries a "msg" entry.
        final Map resultMap = new HashMap();
        // A null or empty list answers code 0 at once without contacting a store; callback is used
        // without a null check here and in every later path.
        if(skuList == null || skuList.size() == 0){
            LogHelper.i(TAG, "sqSDKRequestGoogleSkuDetail the skuList is empty");
            resultMap.put("msg", "the skuList is empty!");
            callback.onResult(0, resultMap);
            return;
        }
        PlatformInfo.Platform platform = null;
        //初始化oneStore参数
        String channel = SdkInformation.getInstance().getSdkBundle().getStringData("RiverSDK.Store");
        // The store comes from the RiverSDK.Store bundle entry: exactly "oneStore" selects ONE
        // store with its app id and API key, and any other value, including a missing one, falls
        // back to Google Play with GOOGLE_API_KEY. The platform parameters are set again on every
        // request.
        if("oneStore".equals(channel)) {
            String riverApiKey = SdkInformation.getInstance().getSdkConfig().getStringData("ONESTORE_API_KEY");
            PlatformInfo.initOneStoreParams(SdkInformation.getInstance().getSdkConfig().getStringData("ONESTORE_APPID"),riverApiKey);
            platform = PlatformInfo.Platform.ONESTORE;
        }else{
            PlatformInfo.initGooglePlayParams(SdkInformation.getInstance().getSdkConfig().getStringData("GOOGLE_API_KEY"));
            platform = PlatformInfo.Platform.GOOGLEPLAY;
        }

        // Both failure callbacks report an event with errorCode and msg, then answer the game with
        // code 0 and the message; success converts the store's JSON into a Map and answers code 1.
        SkuDetailManager.getInstance().requestSkuDetails(context, platform, purchaseType,skuList, new PurchaseCallback<JSONObject>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                HashMap map = new HashMap();
                map.put("errorCode", errorCode);
                map.put("msg", msg);
                EventReporter.getInstance().reportEvent(
                        map);
                resultMap.put("msg", msg);
                callback.onResult(0, resultMap);
            }

            @Override
            public void onCancel() {
                // A cancel is treated as a failure with error code -1 and message "cancel", so it
                // is reported and returned like any other failure.
                onFailure(-1, "cancel");
            }

            @Override
            public void onError(int errorCode, String msg, Map<String,Object> result) {
                HashMap map = new HashMap();
                map.put("errorCode", errorCode);
                map.put("msg", msg);
                // The store's extra result fields go only into the reported event; the game still
                // receives just msg.
                map.putAll(result);
                EventReporter.getInstance().reportEvent(map);
                resultMap.put("msg", msg);
                callback.onResult(0, resultMap);
            }

            @Override
            public void onSuccess(JSONObject dat) {
                callback.onResult(1, JsonUtils.toMap(dat));
            }
        });
    }

    @Override
    public void onCreate(Activity activity){
        // Prints the App KeyHash
        String keyHash = AppInfoUtils.getKeyHash(activity);
        LogHelper.i(TAG, "the app keyhash: " + keyHash);
        // The launching intent is handed to DeepLinkHandler on create; onNewIntent is empty here,
        // so intents delivered to an already running activity are not passed on unless a subclass
        // overrides it.
        DeepLinkHandler.handleInboundIntent(activity, activity.getIntent());
        AttributionManager.getInstance().onCreate(activity);

    }

    @Override
    public void onStart(Activity activity){
        LogHelper.i(TAG, "onStart");

    }

    @Override
    public void onRestart(Activity activity) {
        AttributionManager.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.i(TAG, "onResume");
        AttributionManager.getInstance().activateApp(activity);
        // Called on every resume; the config class is named by a fully qualified string, so moving
        // or renaming that class needs this literal changed too.
        SdkInformation.getInstance().initIfNeeded(activity, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(activity);
    }
    @Override
    public void onPause(Activity activity){
        LogHelper.i(TAG, "onPause");
        AttributionManager.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.i(TAG, "onStop");
        AttributionManager.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.i(TAG, "onDestroy");
        // Tears down routing, attribution, SDK and user state, the log switch and social sessions
        // when the activity is destroyed.
        RouterManager.getInstance().release();
        AttributionManager.getInstance().onDestroy(activity);
        // Pairs with initIfNeeded in onResume.
        SdkInformation.getInstance().resetInitialized();
        UserInformation.getInstance().resetAndClear(activity.getApplicationContext());
        new LogSwitcher().release(activity.getApplicationContext());
        SocialManager.getInstance().release(activity.getApplicationContext());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to SocialManager; request codes are not filtered
        // here.
        SocialManager.getInstance().onActivityResult(activity, requestCode,
                resultCode, data);
    }


    /**
     * 初始化facebookSDK
     *
     * @param mContext
     */
    public void facebookInit(Context mContext) {
        // The Facebook app id is read from FACEBOOK_APP_ID and stored before the authenticator
        // starts, so the SDK config has to be loaded before this call.
        PlatformInfo.initFacebookParams(SdkInformation.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID"));
        // 提前初始化fb
        new PlatformAuthenticator()
                .setPlatform(PlatformInfo.Platform.FACEBOOK)
                .start(mContext);
    }


    protected void initSDKLocale(Context context) {
        // A nonzero stored language type takes priority over the LANGUAGE config value.
        int type = UserInformation.getInstance().getLanguageType();
        if (type != 0) {
            Configuration config = LocaleUtils.updateLocale(context, type);
            LocaleUtils.saveLocale(config.locale.getLanguage(), config.locale
                    .toString());
        } else {
            String language = SdkInformation.getInstance()
                    .getSdkConfig().getStringData("LANGUAGE");
            if (StringUtils.isNotEmpty(language)) {
                // LANGUAGE must hold an integer. A non-numeric value throws NumberFormatException.
                // The value is stored as the language type, so later calls take the first branch.
                int lanType = Integer.valueOf(language);
                UserInformation.getInstance().setLanguageType(lanType);
                Configuration config = LocaleUtils.updateLocale(context, lanType);
                LocaleUtils.saveLocale(config.locale.getLanguage(), config.locale
                        .toString());
            } else {

                // With neither a stored type nor a LANGUAGE value, the SDK's own language and
                // country are saved joined by a hyphen, "en" and "US" giving "en-US", whereas the
                // other branches save Locale.toString(), which joins with an underscore as in
                // "en_US". This branch also leaves the context's locale unchanged.
                String sdkLanguage = SdkInformation.getInstance().getLanguage();
                String sdkCountry = SdkInformation.getInstance().getCountry();
                LocaleUtils.saveLocale(sdkLanguage, sdkLanguage + "-" + sdkCountry);
            }
        }
    }

    /**
     * Sets the global log tag on every call but initialises LogHelper only when isDebug is true;
     * with false, the earlier LogHelper state is kept as it was.
     */
    protected void configSDKValue(String logPrefix,boolean isDebug) {
        LogHelper.LOG_TAG = logPrefix;
        if(isDebug){
            LogHelper.init(logPrefix,isDebug);
        }
    }

    /**
     * 根据测试开关和动态+ini控制log开关，务必需要在此函数重置一遍LogHelper
     */
    public void initLogParams(Context context,String logPrefix) {
        LogHelper.LOG_TAG = logPrefix;

        // Logging is switched on when either the LogSwitcher setting or the debug-mode check says
        // so; init runs in both branches, so an earlier enabled state is replaced by disabled when
        // neither holds.
        boolean ifLog = new LogSwitcher().isEnabled(context);

        boolean isDebugMode = DebugModeChecker.isDebugMode();
        if ((isDebugMode || ifLog) == true) {
            LogHelper.init(logPrefix,true);
        }else{
            LogHelper.init(logPrefix,false);
        }

    }


    /**
     * Builds the init result for the game: pid and channelId come from the passed bundle, while
     * gid, ptCode and the device key come from the global SdkInformation.
     */
    public void handleInit(Context context,DataBundle config ,SDKCallback callback){
        String pid = config.getStringData("RiverSDK.Pid");

        String channelId = config.getStringData("RiverSDK.PublishPlatform");
        // With a null callback nothing happens; otherwise the answer is always code 1.
        if (callback != null) {
            Map map = new HashMap();
            map.put("packageName", context.getPackageName());
            map.put("gid", SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID"));
            map.put("ptCode", SdkInformation.getInstance().getSdkConfig().getStringData("PTCODE"));
            map.put("device", SdkInformation.getInstance().getDeviceKey());
            //游戏pid
            map.put("pid", pid);
            map.put("channelId", channelId);
            callback.onResult(1, map);
        }
    }

    /**
     * Shared failure reply used by the deep link path and open to subclasses: a null callback is
     * skipped.
     */
    protected void errorCallback(int errorCode, String message, SDKCallback callback) {
        if (callback != null) {
            Map map = new HashMap();
            // The map holds "msg" only when the message is non-empty, so a null or empty message
            // gives an empty map with the given code.
            if (StringUtils.isNotEmpty(message)) {
                map.put("msg", message);
            }
            callback.onResult(errorCode, map);
        }
    }


    /**
     * 接口拦截和缓存模块初始化
     * 配置按照webview拦截，设置父级目录
     *
     * @param application
     * @param name
     */
    public void initWebInterceptor(final Context application, String name, Class cls) {
        WebCacheExtensionConfig configBuilder = new WebCacheExtensionConfig();
        // Each name gets its own folder under the app cache directory, name "web" giving
        // <cacheDir>/web; assets are read from the "static" asset folder.
        String cachePath = application.getCacheDir().getAbsolutePath() + File.separator + name;
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(application);
        builder.setAssetDir("static")
                .setCacheExtensionConfig(configBuilder)
                .setCachePath(cachePath);
        WebViewCacheInterceptor webInterceptor = null;
        try {
            // cls must be WebViewCacheInterceptor or a subclass with a public constructor taking a
            // Builder; if lookup or construction fails, the stack trace is printed and null is
            // passed to init.
            Constructor c = cls.getConstructor(WebViewCacheInterceptor.Builder.class);
            webInterceptor = (WebViewCacheInterceptor)c.newInstance(builder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The static resource list is requested right after init; on failure or error interception
        // is closed, while on success it stays as init left it.
        WebViewCacheInterceptorInst.getInstance().init(webInterceptor);
        WebViewCacheInterceptorInst.getInstance().getStaticResourceList(new ResultCallback<CacheEntryData>() {
            @Override
            public void onSuccess(int code, CacheEntryData result) {
                LogHelper.i(TAG , "getStaticResourceList success");
                // InterceptorInit start successfully

            }

            @Override
            public void onFailure(int code, String msg) {
                // InterceptorInit start failed
                // 拦截开关关闭
                WebViewCacheInterceptorInst.getInstance().closeIntercept();
                LogHelper.i(TAG , "getStaticResourceList onFailure msg=" + msg);

            }

            @Override
            public void onError(int code, String msg) {
                // InterceptorInit start failed
                // 拦截开关关闭
                WebViewCacheInterceptorInst.getInstance().closeIntercept();
                LogHelper.i(TAG , "getStaticResourceList onError msg=" + msg);

            }
        });
    }

    /**
     * Subscription target of the purchaseType dispatcher above; empty here, so subscriptions do
     * nothing unless a subclass overrides it.
     */
    public void sqSDKSubscriptionPurchase(Activity mActivity, String sub_storeId, String productName, String productDesc, String price, String currencyCode, String role_id, String extra,
                                          SDKCallback callback) {

    }
}
