/*
 * Web view subclass that installs a GM99WebViewClient from every constructor, using the client's
 * dialog-aware constructor only when a Dialog is supplied.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

public class GM99SDKWebview extends SDKWebView {
    public static final String TAG = "GM99SDKWebview";

    public GM99SDKWebview(Activity activity) {
        super(activity);
        init(activity, null);
    }


    public GM99SDKWebview(Activity activity, ProgressBar progressBar) {
        super(activity, progressBar);
        init(activity, null);
    }

    public GM99SDKWebview(Activity activity, Dialog dialog) {
        super(activity, dialog);
        init(activity, dialog);
    }

    private void init(Activity activity, Dialog dialog) {
        //设置WebViewClient
        if (dialog != null) {
            webViewClient = new GM99WebViewClient(activity, dialog);
        } else {
            webViewClient = new GM99WebViewClient(activity);
        }

        // The client is linked back to this web view before being set, because its URL handling
        // reaches the extend view through sdkWebView.
        webViewClient.setSDKWebView(this);
        setWebViewClient(webViewClient);
    }
}
