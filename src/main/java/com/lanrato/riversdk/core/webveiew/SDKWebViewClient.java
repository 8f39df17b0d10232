/*
 * Navigation and resource hook for SDKWebView. Both shouldOverrideUrlLoading overloads go through
 * openOutside. It returns false for http and https so WebView loads them itself, and true for any
 * other scheme after trying to start an activity for it. GET requests go first to the interceptor
 * singleton, which answers only while interception is on. dialog and sdkWebView are stored for
 * subclasses; this class itself does not read them.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;

/**
 * Loads http(s) pages in place, hands other schemes (intent:, market:, tel:, mailto: ...) to the
 * app that handles them, and serves cached static files through the web cache interceptor.
 */
public class SDKWebViewClient extends WebViewClient {
    public static final String TAG = "SDKWebViewClient";

    protected Activity activity;

    protected Dialog dialog;

    protected SDKWebView sdkWebView;

    public SDKWebViewClient(Activity activity) {
        this(activity, null);
    }

    public SDKWebViewClient(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void setSDKWebView(SDKWebView sdkWebView) {
        this.sdkWebView = sdkWebView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Decided here rather than through super, which would call the String overload again.
        return request != null && request.getUrl() != null && openOutside(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openOutside(url);
    }

    private boolean openOutside(String url) {
        // Empty addresses also return false, leaving them to WebView's own handling.
        if (StringUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // intent: addresses go through Intent.parseUri, so their package, action and extras
            // are kept; other schemes become a plain ACTION_VIEW, so tel:123 goes to whatever app
            // handles tel.
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.w(TAG, "no app for url = " + url + " error:" + e);
        }
        // True even when the launch failed, so WebView never tries to load a non-web scheme and
        // the page stays where it was.
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only GET is offered to the cache; POST and other methods always go to the network.
        if (request != null && request.getUrl() != null && "GET".equalsIgnoreCase(request.getMethod())) {
            WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(request.getUrl().toString());
            if (response != null) {
                return response;
            }
        }
        // A null from the interceptor falls through to super, so WebView loads the resource
        // normally.
        return super.shouldInterceptRequest(view, request);
    }
}
