package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;

import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * Extra view laid over the web page (the toolbar). It is shown and hidden as the page scrolls,
 * and stays hidden while isNeverShow is set.
 */
public abstract class IExtendView extends IView {

    protected SDKWebView mSDKWebview;

    protected boolean isNeverShow;

    public IExtendView(Activity activity, SDKWebView sdkWebView) {
        super(activity);
        this.mSDKWebview = sdkWebView;
    }

    /**
     * This only stores the flag. It does not hide a view that is already shown.
     */
    public void setNeverShow(boolean neverShow) {
        this.isNeverShow = neverShow;
    }

    public abstract void show();

    public abstract void hide();
}
