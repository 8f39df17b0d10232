/*
 * WebView wrapper used both in activities and in dialogs. The constructor stores the host
 * activity, an optional progress bar and an optional dialog, then sets up settings and clients.
 * SDKWebViewClient decides navigation and cache interception, and an anonymous WebChromeClient
 * drives the progress bar and the file chooser. The file chooser spans two calls:
 * onShowFileChooser keeps the page's callback and starts the picker on the activity, and the host
 * must forward its result to onActivityResult here to complete it. Scroll changes go to an
 * optional listener, and onDestroy detaches and destroys the view.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

/**
 * SDK 内置的 WebView：开启 JS，处理进度、文件选择和滚动，页面的后退、前进、刷新与关闭。
 */
public class SDKWebView extends WebView {
    public static final String TAG = "SDKWebView";

    /**
     * Request code the host must pass on from its own onActivityResult for the chooser result to
     * reach the page.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x5D1;

    /**
     * Finger moving down (page back towards the top) is onScrollDown, finger moving up is
     * onScrollUp.
     */
    public interface WebViewListener {
        void onScrollDown();

        void onScrollUp();
    }

    /**
     * Protected so subclasses can install their own client in place of the default.
     */
    protected SDKWebViewClient webViewClient;

    protected Activity activity;

    protected ProgressBar progressBar;

    /**
     * Set when the page lives in a dialog; closePage then dismisses it instead of finishing the
     * activity.
     */
    protected Dialog dialog;

    private IExtendView extendView;

    private WebViewListener webViewListener;

    /**
     * The pending chooser callback; non-null only between starting a picker and handing back its
     * result.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public SDKWebView(Activity activity) {
        this(activity, null, null);
    }

    public SDKWebView(Activity activity, ProgressBar progressBar) {
        this(activity, progressBar, null);
    }

    public SDKWebView(Activity activity, Dialog dialog) {
        this(activity, null, dialog);
    }

    /**
     * Every public constructor ends here, and dialog must be stored before init because init
     * passes it to the client.
     */
    private SDKWebView(Activity activity, ProgressBar progressBar, Dialog dialog) {
        super(activity);
        this.activity = activity;
        this.progressBar = progressBar;
        this.dialog = dialog;
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        // JavaScript and DOM storage are on for every page; wide viewport with overview mode fits
        // pages to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // 默认的WebViewClient，子类可替换
        webViewClient = new SDKWebViewClient(activity, dialog);
        // The back reference lets the client reach this view.
        webViewClient.setSDKWebView(this);
        setWebViewClient(webViewClient);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // The bar hides at 100 and shows again as soon as a new load reports less.
                    progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A chooser still open gets an empty answer, so the page is never left waiting.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                try {
                    // createIntent builds the picker intent from the page's accepted types; the
                    // result comes back through onActivityResult with this code.
                    activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
                } catch (Exception e) {
                    LogHelper.e(TAG, "onShowFileChooser error:" + e);
                    // Clearing the callback and returning false tells WebView this callback will
                    // not be answered from here.
                    filePathCallback = null;
                    return false;
                }
                return true;
            }
        });
    }

    public void load(String url) {
        LogHelper.i(TAG, "load url = " + url);
        loadUrl(url);
    }

    public void goBackPage() {
        // At the first history entry nothing happens; leaving the page is left to the caller.
        if (canGoBack()) {
            goBack();
        }
    }

    public void goForwardPage() {
        if (canGoForward()) {
            goForward();
        }
    }

    public void reloadPage() {
        reload();
    }

    public void closePage() {
        if (dialog != null) {
            // A page inside a dialog dismisses only the dialog, leaving the activity under it
            // running.
            dialog.dismiss();
        } else if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public void setExtendView(IExtendView extendView) {
        this.extendView = extendView;
    }

    public void setWebViewListener(WebViewListener listener) {
        this.webViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Horizontal-only scrolls, where t is unchanged, are not reported.
        if (webViewListener == null || t == oldt) {
            return;
        }
        // Example: t=120 after oldt=200 means the content moved back toward the top, reported as
        // onScrollDown.
        if (t < oldt) {
            webViewListener.onScrollDown();
        } else {
            webViewListener.onScrollUp();
        }
    }

    /**
     * Hands the file chooser's result to the page that asked for it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can forward every result here.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so a later chooser does not answer an already answered callback.
            filePathCallback = null;
        }
    }

    public void onDestroy() {
        stopLoading();
        // The view is removed from its parent before destroy.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }
}
