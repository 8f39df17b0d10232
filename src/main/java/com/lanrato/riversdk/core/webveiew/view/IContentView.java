/*
 * Hosts a web page inside an activity and forwards the activity's lifecycle to two optional
 * collaborators: an ActivityPresenter, which is built by reflection from a class path in the
 * DataBundle, and the SDKWebView that a subclass creates. The constructor builds the presenter.
 * onCreate then loads the bundle's "URL", and an empty URL closes the activity instead. After the
 * subclass has created the web view, initJSData can expose a reflectively built SDKJSMethod to
 * page script. Scroll callbacks from the web view show or hide an optional extend view. Back
 * presses walk the web history before finishing.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.ConfigParser;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.presenter.ActivityPresenter;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

public abstract class IContentView extends IView implements SDKWebView.WebViewListener {

    public static final String TAG = "IContentView";

    /**
     * Stays null until a subclass's createSDKWebView assigns it, so every use below checks for
     * null first.
     */
    protected SDKWebView sdkWebView;

    protected DataBundle dataBundle;

    /**
     * Not assigned in this class; the scroll callbacks do nothing while it is null.
     */
    protected IExtendView extendView;

    protected SDKJSMethod sdkJSMethod;

    protected ActivityPresenter activityPresenter;

    public IContentView(Activity activity, DataBundle dataBundle) {
        // The presenter is built here, so it already exists when the activity calls onCreate and
        // is first forwarded to.
        super(activity);

        this.dataBundle = dataBundle;
        createActivityPresenter();
    }


    /**
     * Creates the ActivityPresenter by reflection from the class path stored in the data bundle
     */
    protected void createActivityPresenter() {
        if (dataBundle == null) {
            return;
        }
        String activityPresenterPath = dataBundle.getStringData("ACTIVITY_PRESENTER_CLASS_PATH");
        if (StringUtils.isNotEmpty(activityPresenterPath)) {
            // If the class named by the path does not extend ActivityPresenter, the cast below
            // throws ClassCastException; a null instance just leaves the presenter unset.
            Object instance = ConfigParser.createInstance(activityPresenterPath);
            if (instance != null) {
                activityPresenter = (ActivityPresenter)instance;
            }
        }
    }

    /**
     * Must run after createSDKWebView has set sdkWebView, otherwise it returns without doing
     * anything.
     */
    protected void initJSData(){
        if (sdkWebView == null || dataBundle == null) {
            return;
        }
        String jsMethodClassPath = dataBundle.getStringData("JS_METHOD_CLASS_PATH");
        String injectObjectName = dataBundle.getStringData("INJECT_OBJECT_NAME");

        // Both the class path and the inject name are required; if either is empty, no object is
        // exposed to the page.
        if(StringUtils.isNotEmpty(jsMethodClassPath) && StringUtils.isNotEmpty(injectObjectName)) {
            Object instance = ConfigParser.createInstance(jsMethodClassPath);
            if (instance != null) {
                sdkJSMethod = (SDKJSMethod) instance;
                sdkJSMethod.setActivity(getActivity());
                sdkJSMethod.setWebView(sdkWebView);

                // Page JavaScript can then reach sdkJSMethod's exposed methods through a global
                // object with injectObjectName as its name.
                sdkWebView.addJavascriptInterface(sdkJSMethod, injectObjectName);
            }
        }
    }

    public void loadUrl(String url) {
        LogHelper.i(TAG, "loadUrl url = " + url);
        // An empty URL is treated as nothing to show, so the view tears down the presenter and web
        // view and closes the host activity.
        if(StringUtils.isEmpty(url)){
            onDestroy(getActivity());
            getActivity().finish();
        }else {
            if (sdkWebView != null) {
                sdkWebView.load(url);
            }
        }
    }

    public abstract void createSDKWebView();
    public abstract void addChild(View view);

    public SDKWebView getSdkWebView() {
        return sdkWebView;
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public SDKJSMethod getSdkJSMethod(){
        return sdkJSMethod;
    }

    public ActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }

    @Override
    public void onCreate(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onCreate(activity);
        }

        if (dataBundle != null) {
            // A bundle without "URL" reaches loadUrl as empty, so the activity finishes right
            // after it is created.
            loadUrl(dataBundle.getStringData("URL"));
        }
    }

    @Override
    public void onStart(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onResume(activity);
        }
        if (sdkWebView != null) {
            sdkWebView.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onPause(activity);
        }
        if (sdkWebView != null) {
            sdkWebView.onPause();
        }
    }

    @Override
    public void onStop(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onDestroy(activity);
        }
        if(sdkWebView != null){
            sdkWebView.onDestroy();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if(activityPresenter != null){
            activityPresenter.onRestart(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(activityPresenter != null){
            activityPresenter.onActivityResult(activity, requestCode, resultCode, data);
        }
        if(sdkWebView != null){
            sdkWebView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        // Web history takes priority: the activity is finished only when the page cannot go back.
        if(sdkWebView != null && sdkWebView.canGoBack()){
            sdkWebView.goBack();
        }else {
            if (IdUtils.isActivityValid(getActivity())) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onScrollDown() {
        if (extendView != null) {
            extendView.show();
        }
    }

    @Override
    public void onScrollUp() {
        if (extendView != null) {
            extendView.hide();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Unlike onCreate, a new intent without a URL leaves the current page and activity as they
        // are.
        DataBundle bundle = new DataBundle();
        bundle.putBundle(intent.getExtras());
        if (StringUtils.isNotEmpty(bundle.getStringData("URL"))) {
            loadUrl(bundle.getStringData("URL"));
        }
    }
}
