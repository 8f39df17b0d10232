/*
 * JavaScript bridge methods that pages in the SDK web view can call, each forwarding to a
 * PlatformJsPresenter created in the constructor. Most calls are posted to the activity's UI
 * thread and skipped when getActivity() returns null, while fbShare and trackLoadTime run directly
 * on the calling thread. fbShare sends its outcome back to the page through invokeJSMethod with
 * the action and message the presenter reports.
 */
package com.lanrato.riversdk.gm99.webview;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.jsbridge.JsPresenter;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.gm99.jsbridge.PlatformJsPresenter;

public class GM99JSMethod extends SDKJSMethod {
    public static final String TAG = "GM99JSMethod";

    /**
     * Assigned once in the constructor and shared by every bridge call.
     */
    private PlatformJsPresenter mPresenter;

    public GM99JSMethod() {
        mPresenter = new PlatformJsPresenter();
    }

    @JavascriptInterface
    public void closeWebview() {
        if (getActivity() != null && mPresenter != null) {
            // Methods annotated with JavascriptInterface are called on a WebView background
            // thread, so the work is moved to the UI thread; getActivity() is read again when the
            // Runnable runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.closeWebView(getActivity());
                }
            });
        }
    }

    @JavascriptInterface
    public void openFaqInBrowser() {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openFaqInBrowser(getActivity());
                }
            });
        }
    }

    @JavascriptInterface
    public void openChatInBrowser(final String subject, final String description) {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openAutoChat(getActivity(), subject, description);
                }
            });
        }
    }

    @JavascriptInterface
    public void openVIPChatInBrowser(final String subject, final String description) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openChatVip(getActivity(), subject, description);
                }
            });
        }
    }

    @JavascriptInterface
    public void openBrowserWithURL(final String url) {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openWebUrl(getActivity(), url);
                }
            });
        }
    }

    @JavascriptInterface
    public void fbShare(String params) {
        LogHelper.i(TAG, "fbShare params = " + params);
        // Whatever action and message the presenter reports are forwarded unchanged to the page as
        // a JavaScript call, whenever the callback fires.
        mPresenter.fbShare(getActivity(), params, new JsPresenter.Callback() {
            @Override
            public void onFinished(String action, String message) {
                invokeJSMethod(action, message);
            }
        });
    }

    /**
     * The params string is logged and then passed on unchanged.
     */
    @JavascriptInterface
    public void trackLoadTime(String params) {
        LogHelper.i(TAG, "trackLoadTime params = " + params);
        EventReporter.getInstance().trackLoadTime(params);
    }
}
