/*
 * Web view client that, before the base class decides on a URL load, hides or re-enables the web
 * view's extend view depending on whether the URL contains bbs; both overloads pass the superclass
 * result through unchanged.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;

public class GM99WebViewClient extends SDKWebViewClient {

    public GM99WebViewClient(Activity activity) {
        super(activity);
    }

    public GM99WebViewClient(Activity activity, Dialog dialog) {
        super(activity, dialog);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        if (request != null) {
            Uri uri = request.getUrl();
            // A null URL becomes an empty string, which takes the else branch and clears the
            // never-show flag.
            updateExtendViewVisibility(uri == null ? "" : uri.toString());
        }
        return super.shouldOverrideUrlLoading(webView, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        updateExtendViewVisibility(url);
        return super.shouldOverrideUrlLoading(webview, url);
    }

    private void updateExtendViewVisibility(String url) {
        // For example, a URL containing bbs sets never-show and hides the view at once; any other
        // URL only clears the flag and leaves showing to later show() calls.
        if (StringUtils.isNotEmpty(url) && url.contains("bbs")) {
            sdkWebView.getExtendView().setNeverShow(true);
            sdkWebView.getExtendView().hide();
        } else {
            sdkWebView.getExtendView().setNeverShow(false);
        }
    }
}
