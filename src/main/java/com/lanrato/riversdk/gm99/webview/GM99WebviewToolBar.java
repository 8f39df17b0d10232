/*
 * Toolbar with back, forward, reload and close buttons for an SDK web view. The constructor
 * inflates the tool bar layout into this view, registers itself as listener on each button and
 * pins the bar to the top at full width; onClick forwards each button to the matching SDKWebView
 * page action. show hides instead when the inherited isNeverShow flag is set, and the lifecycle
 * callbacks do nothing.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

/**
 * Gm99 自定义 ToolBar
 */
public class GM99WebviewToolBar extends IExtendView {

    public static final String TAG = "WebviewToolBar";

    /**
     * The four buttons are looked up in init and matched by View.equals, which is identity, in
     * onClick to pick the action.
     */
    private ImageView mIvGoback;

    private ImageView mIvGofoward;

    private ImageView mIvReload;

    private ImageView mIvClose;

    public GM99WebviewToolBar(Activity activity, SDKWebView sdkWebView) {
        super(activity, sdkWebView);
        init(activity);

        // Full width, content height and top gravity place the bar across the top when its parent
        // is a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        setLayoutParams(lp);
    }

    private void init(Activity activity) {
        int layoutId = ResourceUtils.getLayoutId(activity, "a1_sdk_webview_tool_bar");
        View view = View.inflate(activity, layoutId, null);

        // The inflated layout must contain all four ids, since listeners are set on the found
        // views without null checks.
        mIvGoback = (ImageView) view.findViewById(ResourceUtils.getResourceId(activity, "iv_goback"));
        mIvGofoward = (ImageView) view.findViewById(ResourceUtils.getResourceId(activity, "iv_gofoward"));
        mIvReload = (ImageView) view.findViewById(ResourceUtils.getResourceId(activity, "iv_reload"));
        mIvClose = (ImageView) view.findViewById(ResourceUtils.getResourceId(activity, "iv_close"));

        mIvGoback.setOnClickListener(this);
        mIvGofoward.setOnClickListener(this);
        mIvReload.setOnClickListener(this);
        mIvClose.setOnClickListener(this);

        addView(view);
    }

    @Override
    public void onClick(View v) {
        // mSDKWebview comes from the base class; when it is null a click only logs a warning.
        if (mSDKWebview != null) {
            if (v.equals(mIvGoback)) {
                LogHelper.w(TAG, "onClick goBackPage");
                mSDKWebview.goBackPage();
            } else if (v.equals(mIvGofoward)) {
                LogHelper.w(TAG, "onClick goForwardPage");
                mSDKWebview.goForwardPage();
            } else if (v.equals(mIvReload)) {
                LogHelper.w(TAG, "onClick reloadPage");
                mSDKWebview.reloadPage();
            } else if (v.equals(mIvClose)) {
                LogHelper.w(TAG, "onClick closePage");
                mSDKWebview.closePage();
            }

        } else {
            LogHelper.w(TAG, "onClick webview is null!");
        }
    }

    @Override
    public void show() {
        // While never-show is set, a show request hides the bar instead, so pages that disabled it
        // stay without it.
        if (isNeverShow) {
            hide();
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }


    /**
     * This toolbar needs no lifecycle work, so every lifecycle hook below is left empty.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
