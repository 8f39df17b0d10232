/*
 * Declares the whole game-facing SDK surface: init, language, one login method per sign-in type,
 * account binding, logout, server reporting, purchase, web and help views, sharing, Facebook
 * friends, deep links, ad-channel and event reporting, store product queries and Activity
 * lifecycle forwarding. Except sqSDKhasLogin, which returns a boolean, every method is void and
 * reports results, if any, through an SDKCallback or ShowViewCallback argument.
 */
package com.lanrato.riversdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import java.util.List;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

/**
 * SDK 对游戏提供的全部接口，由 SdkBaseApiImpl 及各平台的子类实现。
 */
public interface RiverSdkApi {
    void onNewIntent(Activity activity, Intent intent);
    void sqSDKInit(Activity activity);
    /**
     * Overload with an SDKCallback for the init result; the other overload takes none.
     */
    void sqSDKInit(Activity activity, SDKCallback callback);
    void sqSDKSetLocalLanguage(Activity activity, int languageType);
    void sqSDKAutoLogin(Activity activity, SDKCallback callback);
    void sqSDKGuestLogin(Activity activity, SDKCallback callback);
    void sqSDKFacebookLogin(Activity activity, SDKCallback callback);
    void sqSDKGoogleLogin(Activity activity, SDKCallback callback);
    void sqSDKTwitterLogin(Activity activity, SDKCallback callback);
    void sqSDKNaverLogin(Activity activity, SDKCallback callback);
    void sqSDKLineLogin(Activity activity, SDKCallback callback);
    void sqSDKHuaweiLogin(Activity activity, SDKCallback callback);
    /**
     * Binding and unbinding name the account kind by UserType instead of using one method per
     * platform as the login calls do.
     */
    void sqSDKBindPlatform(Activity activity, UserType type, SDKCallback callback);
    void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback);
    /**
     * Takes a Context rather than an Activity, unlike the login calls.
     */
    void sqSDKLogout(Context context, SDKCallback callback);
    void sqSDKSetSwitchAccountCallback(SDKCallback callback);
    /**
     * Two overloads: with role id and nickname, or with the server id alone.
     */
    void sqSDKReportServerCode(Activity context, String serverId, String roleId, String roleNickname);
    void sqSDKReportServerCode(Activity context, String serverId);
    /**
     * The three purchase overloads share the first eight arguments and end with the callback. They
     * differ by an int purchaseType and, in the longest, a subscriptionId before it.
     */
    void sqSDKInAppPurchase(Activity context, String storeId, String productName, String productDesc, String price, String currencyCode, String roleId, String extra, int purchaseType, SDKCallback callback);
    void sqSDKInAppPurchase(Activity context, String storeId, String productName, String productDesc, String price, String currencyCode, String roleId, String extra, SDKCallback callback);
    void sqSDKInAppPurchase(Activity context, String storeId, String productName, String productDesc, String price, String currencyCode, String roleId, String extra, String subscriptionId, int purchaseType, SDKCallback callback);
    void sqSDKOpenLink(Activity activity, String linkName, ShowViewCallback callback);
    void sqSDKOpenGameHelper(Activity activity);
    void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);
    void sqSDKPresentLoginView(Activity activity, SDKCallback callback);
    void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);
    void sqSDKPresentOnlineChatView(Activity activity);
    void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);
    void sqSDKOpenWebFloatView(Activity activity, String serverCode, String roleId, String roleName);
    /**
     * Two share overloads: the longer adds a nickname, a description and a URL; the shorter passes
     * one string as imageOrUrl.
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareNickName, String imageTitle, String imageDescription, String imgPath, String urlString, SDKCallback callback);
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String imageTitle, String imageOrUrl, String imgPath, SDKCallback callback);
    void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback);
    void sqSDKInviteFBFriends(Activity activity, String title, String imageUrl, SDKCallback callback);
    void sqSDKFacebookShare(Activity activity, String imageTitle, String imageDescription, String linkURL, String imgPath, String content, SDKCallback callback);
    void sqSDKKakaoShare(Activity activity, String imageTitle, String imageDescription, String linkURL, String imgPath, String content, SDKCallback callback);
    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback);
    void sqSDKPresentNaverSDKMainView(Activity activity);
    void sqSDKPresentFacebookSocialCenter(Activity activity, String serverCode, String roleId, String roleName);
    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);
    void sqSDKReportGoogleEvent(Context context, String criteoLog, String clientId);
    void sqSDKReportFacebookEvent(Context context, String variance, double adjustedVariance, String email);
    boolean sqSDKhasLogin();
    /**
     * Two product query overloads: without purchaseType, or with it ahead of the product id list.
     */
    void sqSDKRequestGoogleSkuDetail(Activity context, List<String> skuList, SDKCallback callback);
    void sqSDKRequestGoogleSkuDetail(Activity context, int purchaseType, List<String> skuList, SDKCallback callback);
    /**
     * Lifecycle forwarders, one per Activity callback, each given the Activity; onActivityResult
     * also passes the request code, result code and data Intent.
     */
    void onCreate(Activity activity);
    void onStart(Activity activity);
    void onRestart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
