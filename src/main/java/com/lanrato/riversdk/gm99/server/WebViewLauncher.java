/*
 * Builds addresses for the SDK's web pages and opens them either with openBrowser from WebViewUtil
 * or in the SDK's WebViewActivity. buildWebViewParams picks a GM99WebParamsWrapper builder for
 * each WebType; buildWebViewUrl takes the "url" entry of that map as the base and appends the
 * remaining entries as query parameters through appendParams. buildPassportUrl wraps such a page
 * address inside a direct-login address that carries a token made by EncryptUtil.
 */
package com.lanrato.riversdk.gm99.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.Gm99ApiConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * web页面 打开逻辑类。
 * <br><br>
 */
public class WebViewLauncher extends WebViewUtil {
    public static final String TAG = "e";


    /**
     * App内使用浏览器方式打开网页
     */
    public static void openInBrowser(Activity act, WebType webType, Bundle params) {
        // Unlike startWebViewActivity, there is no empty check here, so an empty string from
        // buildWebViewUrl is passed on as is.
        openBrowser(act, buildWebViewUrl(act, webType, params));
    }

    /**
     * App内使用WebView 方式打开 指定地址，通过url打开。
     *
     * @param activity Activity
     */
    public static void openWebViewPage(Activity activity, WebType webType, Bundle params) {
        // 获取Url-encode的url参数
        String url = buildWebViewUrl(activity, webType, params);
        //启动Webview之类
        startWebViewActivity(activity, url);

    }

    public static void startWebViewActivity(Activity activity, String url) {
        // An empty url only logs and returns, so no activity starts for a WebType without a
        // builder.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        // The extras give WebViewActivity the class names of its web view, JS method class,
        // presenter and toolbar, plus sdkCtrl as the name of the injected object.
        intent.putExtra("WEBVIEW_PATH", "com.lanrato.riversdk.gm99.webview.GM99SDKWebview");
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.gm99.webview.GM99JSMethod");

        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter");
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
        intent.putExtra("EXTEND_VIEW_PATH", "com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar");
        intent.putExtra("URL", url);

        activity.startActivity(intent);
    }

    /**
     * 构建各种webview需要如期参数
     */
    public static Map<String, Object> buildWebViewParams(Activity activity, WebType webType, Bundle params) {
        // Stays null for WebTypes without a case. Only ANNOUNCEMENT, FLOATVIEW_MENU and
        // NOTIFICATION_FUNCTION hand the params bundle to their builder.
        Map<String, Object> paramsMap = null;

        switch (webType) {
            case RECHARGE:
                // web 端 充值参数map处理
                paramsMap = GM99WebParamsWrapper.buildMobileStoreParams(activity);
                break;
            case UPDATE:
                paramsMap = GM99WebParamsWrapper.buildBindParams(activity);
                break;
            case AUTOCHAT:
                paramsMap = GM99WebParamsWrapper.buildKfChatDefaultParams(activity);
                break;
            case CHATVIP:
                paramsMap = GM99WebParamsWrapper.buildKfChatParams(activity, "4");
                break;
            case ACCOUNT:
                paramsMap = GM99WebParamsWrapper.buildCenterMobileParams(activity);
                break;
            case FAQ:
                paramsMap = GM99WebParamsWrapper.buildSupportOrderParams(activity);
                break;
            case FIND_PWD: //忘记密码的url不需要参数
                paramsMap = GM99WebParamsWrapper.buildForgotPwdParams();
                break;
            case ANNOUNCEMENT:
                paramsMap = GM99WebParamsWrapper.buildEventsParams(activity, params);
                break;
            case FLOATVIEW_MENU:
                paramsMap = GM99WebParamsWrapper.buildPassportForwardParams(activity, params);
                break;
            case NOTIFICATION_FUNCTION:
                paramsMap = GM99WebParamsWrapper.buildPassportForwardAltParams(activity, params);
                break;
            default:
                break;
        }

        return paramsMap;
    }


    /**
     * <p>打开web页面</p>
     * 构建url 和 访问参数
     * 访问参数会自动添加到Get请求中
     */
    public static String buildWebViewUrl(Activity act, WebType webType, Bundle params) {
        // The map must hold a "url" entry; remove takes it out so it isn't also appended. Example:
        // {url: base, a: 1} becomes appendParams(base, {a: 1}). A null or empty map gives "".
        Map<String, Object> paramsMap = buildWebViewParams(act, webType, params);
        if (paramsMap != null && !paramsMap.isEmpty()) {
            return appendParams(paramsMap.remove("url").toString(), paramsMap);
        }
        return "";
    }

    public static String buildPassportUrl(Activity activity, WebType webType, Bundle bundle){
        // The forward page address is built first with the usual WebType builder, then nested
        // inside the login address below.
        String forwardUrl = WebViewLauncher.buildWebViewUrl(activity, webType, bundle);

        String url = "https://passport.gamehost.example/" + Gm99ApiConstants.DIRECT_LOGIN_PATH;

        String loginName = UserInformation.getInstance().getAccountName();
        String timeStamp = IdUtils.getTimestamp();
        String gmPassportKey = SdkInformation.getInstance().getSdkConfig().getStringData("PASSPORTKEY");
        String productId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String serverId = UserInformation.getInstance().getServerId();

        // Login name, timestamp and the configured PASSPORTKEY are joined with no separator, in
        // this order, before EncryptUtil.encrypt.
        String rowStr = loginName + timeStamp + gmPassportKey;
        String token = EncryptUtil.encrypt(rowStr);


        String version = "1";
        // Devices below API 21 (LOLLIPOP) send version "0", all others "1".
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            version = "0";
        }
        Map<String, Object> valuesMap = new HashMap<>();
        valuesMap.put("loginName", loginName);
        valuesMap.put("token", token);
        valuesMap.put("timeStamp", timeStamp);
        valuesMap.put("gameId", productId);
        valuesMap.put("serverId", serverId);

        Map<String, Object> valuesMapForward = new HashMap<>();
        // The forward address carries the same timestamp and token as the outer request, under the
        // mtimestamp and mtoken keys.
        valuesMapForward.put("mtimestamp", timeStamp);
        valuesMapForward.put("mtoken", token);
        valuesMapForward.put("version", version);
        // The forward address with its own appended parameters becomes the value of the outer
        // "forward" parameter.
        valuesMap.put("forward", appendParams(forwardUrl, valuesMapForward));

        url = appendParams(url, valuesMap);

        return url;
    }
}
