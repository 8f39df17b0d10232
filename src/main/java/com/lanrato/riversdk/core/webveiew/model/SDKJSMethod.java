package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import org.json.JSONObject;

/**
 * Base of the object injected into pages. Subclasses add the @JavascriptInterface methods and
 * answer the page through invokeJSMethod.
 */
public class SDKJSMethod {
    public static final String TAG = "SDKJSMethod";

    private Activity activity;

    private SDKWebView webView;

    public SDKJSMethod() {
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setWebView(SDKWebView webView) {
        this.webView = webView;
    }

    /**
     * Calls the page function with the argument as one JS string, e.g. fn("{\"result\":\"1\"}"),
     * on the UI thread.
     */
    protected void invokeJSMethod(String jsFunctionName, String argument) {
        LogHelper.i(TAG, "invokeJSMethod " + jsFunctionName + " argument = " + argument);
        // Calls are silently dropped until both setWebView and setActivity have been called.
        if (StringUtils.isEmpty(jsFunctionName) || webView == null || activity == null) {
            return;
        }
        // quote escapes quotes, backslashes and control characters, so the argument stays one JS
        // string literal. The function name goes in as it is and must be valid JS.
        final String script = jsFunctionName + "(" + JSONObject.quote(argument == null ? "" : argument) + ")";
        // evaluateJavascript must run on the UI thread, while JS interface calls arrive on a
        // background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
