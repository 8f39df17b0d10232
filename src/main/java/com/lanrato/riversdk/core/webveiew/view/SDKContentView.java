/*
 * Builds the page content from a DataBundle. The web view class and an optional overlay class are
 * loaded by name through reflection, with a plain SDKWebView as the fallback. The overlay is wired
 * into the web view, and both become children. The constructor creates the web view before calling
 * initJSData.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * Content of WebViewActivity: the web view named by WEBVIEW_PATH (a plain SDKWebView when none is
 * named) with the extend view named by EXTEND_VIEW_PATH laid over it, and the JS object injected.
 */
public class SDKContentView extends IContentView {

    public SDKContentView(Activity activity, DataBundle dataBundle) {
        super(activity, dataBundle);
        createSDKWebView();
        initJSData();
    }

    @Override
    public void createSDKWebView() {
        // A missing bundle yields empty paths, so both reflective loads are skipped and the
        // default web view is used.
        String webViewPath = dataBundle == null ? "" : dataBundle.getStringData("WEBVIEW_PATH");
        String extendViewPath = dataBundle == null ? "" : dataBundle.getStringData("EXTEND_VIEW_PATH");

        if (StringUtils.isNotEmpty(webViewPath)) {
            // The named class needs a public constructor taking just an Activity. A reflection
            // failure returns null here, and the next check turns that into the default web view.
            sdkWebView = (SDKWebView) newInstance(webViewPath, new Class[]{Activity.class}, getActivity());
        }
        if (sdkWebView == null) {
            sdkWebView = new SDKWebView(getActivity());
        }
        sdkWebView.setWebViewListener(this);
        addChild(sdkWebView);

        if (StringUtils.isNotEmpty(extendViewPath)) {
            // The overlay class needs a public (Activity, SDKWebView) constructor; if it cannot be
            // built, the page simply has no overlay.
            extendView = (IExtendView) newInstance(extendViewPath, new Class[]{Activity.class, SDKWebView.class}, getActivity(), sdkWebView);
            if (extendView != null) {
                sdkWebView.setExtendView(extendView);
                addChild(extendView);
            }
        }
    }

    @Override
    public void addChild(View view) {
        addView(view);
    }

    /**
     * getConstructor matches the parameter types exactly. Any exception is logged and becomes
     * null, whether the class or constructor is missing or the constructor itself throws.
     */
    private static Object newInstance(String className, Class<?>[] types, Object... args) {
        try {
            return Class.forName(className).getConstructor(types).newInstance(args);
        } catch (Exception e) {
            LogHelper.e(TAG, "create " + className + " error:" + e);
            return null;
        }
    }
}
