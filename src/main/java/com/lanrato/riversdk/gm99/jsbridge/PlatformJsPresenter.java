/*
 * Bridges web-page requests to native actions: opening the FAQ in an external app, opening in-app
 * web views for chat pages or any URL, and running a Facebook share whose result goes back to the
 * page. A share flows from fbShare to facebookShare to SocialLoginHelper, and every outcome the
 * share SDK reports ends in sendCallback. sendCallback shows the message as a toast and hands a
 * JSON string to the JsPresenter.Callback under the page's callback method name. If the parameters
 * fail to parse or the link is empty, the flow stops before sharing and the page gets no callback.
 */
package com.lanrato.riversdk.gm99.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.jsbridge.JsPresenter;
import com.lanrato.riversdk.core.social.helper.SocialLoginHelper;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.server.WebViewLauncher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformJsPresenter extends JsPresenter {
    public static final String TAG = "GM99JSPresenter";

    /**
     * Keys read from the JSON parameter string the page passes to fbShare.
     */
    public static final String CALLBACK_KEY = "callback";
    public static final String LINK_KEY = "link";

    /**
     * Keys of the JSON result that sendCallback returns to the page.
     */
    public static final String RESULT_KEY = "result";
    public static final String POST_ID_KEY = "postId";
    public static final String MSG_KEY = "msg";

    /**
     * Hands the FAQ page to whichever app handles ACTION_VIEW for that URL, not to the SDK web
     * view; when the built URL is empty, no activity is started.
     */
    public void openFaqInBrowser(final Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = WebViewLauncher.buildPassportUrl(activity, WebViewUtil.WebType.FAQ, null);
        LogHelper.i(TAG, "openFaqInBrowser the url = " + url);
        if (StringUtils.isNotEmpty(url)) {
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }

    }

    /**
     * Builds the passport URL for the AUTOCHAT page type and opens it in the SDK web view;
     * openChatVip does the same for CHATVIP.
     */
    public void openAutoChat(Activity activity, String gameId, String serverId) {
        Map<String, String> extraInfos = new HashMap<String, String>();
        extraInfos.put("serverId", serverId);
        extraInfos.put("gameId", gameId);
        String url = WebViewLauncher.buildPassportUrl(activity, WebViewUtil.WebType.AUTOCHAT, null);
        WebViewLauncher.openWebView(activity, url);
    }

    public void openChatVip(Activity activity, String gameId, String serverId) {
        Map<String, String> extraInfos = new HashMap<String, String>();
        extraInfos.put("serverId", serverId);
        String url = WebViewLauncher.buildPassportUrl(activity, WebViewUtil.WebType.CHATVIP, null);
        WebViewLauncher.openWebView(activity, url);
    }

    public void openWebUrl(Activity activity, String url) {
        WebViewLauncher.openWebView(activity, url);
    }

    /**
     * fb分享
     *
     * @param activity activity
     * @param params   params
     * @param callback callback
     */
    public void fbShare(Activity activity, String params, JsPresenter.Callback callback) {
        LogHelper.i(TAG, "fbShare params = " + params);
        JSONObject paramsJson;
        try {
            // params must be a JSON object string such as {"callback":"onShare","link":"<page
            // url>"}; invalid JSON is logged and the method returns, so no callback reaches the
            // page.
            paramsJson = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "fbShare Exception = " + e);
            return;
        }

        // optString yields "" for an absent key, so a missing link makes facebookShare return
        // early, and a missing callback name is passed on as "".
        String callbackMethod = paramsJson.optString(CALLBACK_KEY);
        String contentUrl = paramsJson.optString(LINK_KEY);
        facebookShare(activity, contentUrl, callbackMethod, callback);
    }

    private void facebookShare(final Activity activity, String contentUrl, final String callbackMethod, final JsPresenter.Callback callback) {
        LogHelper.i(TAG, "facebookShare contentUrl=" + contentUrl + " callbackMethod=" + callbackMethod);
        if (StringUtils.isEmpty(contentUrl)) {
            LogHelper.e(TAG, "facebookShare the contentUrl is empty!");
            return;
        }

        ShareContent content = new ShareContent();
        content.link = contentUrl;

        // A new SocialLoginHelper set to the Facebook platform is made for each share; cancel and
        // error both route into onFailure, so result "1" is sent only from onSuccess.
        new SocialLoginHelper().setPlatform(PlatformInfo.Platform.FACEBOOK).share(activity, content, new SocialCallback<Bundle>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogHelper.w(TAG, "facebookShare onFailed code=" + errorCode + " msg=" + errorMsg);
                sendCallback(activity, "0", errorMsg, "", callbackMethod, callback);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as failure code -1, so the page receives result "0" with
                // msg "user cancel!".
                onFailure(-1, "user cancel!");
            }

            @Override
            public void onError(int code, String describe, Map<String, Object> extInfo) {
                onFailure(code, describe);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // The post id comes from the share SDK's result bundle; failures send an empty
                // postId.
                String postId = bundle.getString("postId");
                LogHelper.i(TAG, "facebookShare onSuccess postId=" + postId);

                // The success text is a string resource found by name at run time; it is both
                // toasted and sent to the page.
                String msg = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_share_success"));
                sendCallback(activity, "1", msg, postId, callbackMethod, callback);
            }
        });
    }

    /**
     * res is "1" for success and "0" otherwise, and msg is toasted before the JSON is built; a
     * success yields, for example, {"result":"1","postId":"123_456","msg":"<share success text>"},
     * passed with the page's callback method name to onFinished.
     */
    private void sendCallback(Activity activity, String res, String msg, String postId, String callbackMethod, final JsPresenter.Callback callback) {
        ToastUtil.toastByData(activity, msg);

        JSONObject json = new JSONObject();
        try {
            json.put(RESULT_KEY, res);
            json.put(POST_ID_KEY, postId);
            json.put(MSG_KEY, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callback.onFinished(callbackMethod, json.toString());
    }
}
