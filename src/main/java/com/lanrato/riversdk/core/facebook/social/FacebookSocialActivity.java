/*
 * Builds a signed address for the current game role and shows it in a full-screen WebView with
 * JavaScript enabled. onCreate reads both bundles from the launching intent, finishes at once if
 * either is missing, then loads the result of buildUrl. buildUrl mixes the game id from the SDK
 * config, the logged-in account id and a fresh timestamp with the bundle values. onDestroy
 * releases the WebView.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;

/**
 * The Facebook social centre: the social app at REQUEST_BUNDLE's FBSOCIAL_APP_HOST, opened for the
 * role in PARAMS_BUNDLE (serverId, roleId, roleName, appId) and signed with REQUEST_BUNDLE's SECRETKEY.
 */
public class FacebookSocialActivity extends Activity {
    public static final String TAG = "FacebookSocialActivity";
    public static final String PARAMS_BUNDLE = "PARAMS_BUNDLE";
    public static final String REQUEST_BUNDLE = "REQUEST_BUNDLE";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getIntent().getBundleExtra(PARAMS_BUNDLE);
        Bundle request = getIntent().getBundleExtra(REQUEST_BUNDLE);
        if (params == null || request == null) {
            LogHelper.e(TAG, "missing " + PARAMS_BUNDLE + " or " + REQUEST_BUNDLE);
            // Without both bundles there is nothing to sign or load, and webView stays null.
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages that the site navigates to inside this WebView instead
        // of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = buildUrl(params, request);
        LogHelper.i(TAG, "load " + url);
        webView.loadUrl(url);
    }

    /**
     * host?gameId&userId&serverId&roleId&roleName&appId&timeStamp&sign, where
     * sign = encode(gameId + userId + serverId + roleId + timeStamp + secretKey).
     */
    static String buildUrl(Bundle params, Bundle request) {
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String userId = UserInformation.getInstance().getAccountId();
        // The same timestamp goes into the signed string and into the query, so the sign can be
        // recomputed from the query values plus the key.
        String timeStamp = IdUtils.getTimeStamp();
        String serverId = params.getString("serverId", "");
        String roleId = params.getString("roleId", "");
        // The parts are joined with no separator, and roleName and appId are left out of the sign.
        // For example gameId "g1", userId "u2", serverId "s3", roleId "r4", timeStamp "100" and
        // key "k" give encode("g1u2s3r4100k"). Missing bundle keys count as empty strings.
        String sign = EncryptUtil.encode(gameId + userId + serverId + roleId + timeStamp + request.getString("SECRETKEY", ""));
        // appendQueryParameter percent-encodes each value, so a role name with spaces or non-ASCII
        // letters still forms a valid query.
        return Uri.parse(request.getString("FBSOCIAL_APP_HOST", "")).buildUpon()
                .appendQueryParameter("gameId", gameId)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("serverId", serverId)
                .appendQueryParameter("roleId", roleId)
                .appendQueryParameter("roleName", params.getString("roleName", ""))
                .appendQueryParameter("appId", params.getString("appId", ""))
                .appendQueryParameter("timeStamp", timeStamp)
                .appendQueryParameter("sign", sign)
                .build().toString();
    }

    @Override
    protected void onDestroy() {
        // webView is null when onCreate returned early.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
