/*
 * Abstract full-page view that a host activity builds and drives. The host calls each abstract
 * lifecycle method from its matching callback and passes itself. The activity and optional bundle
 * given at construction stay available to subclasses. Back closes the host activity unless
 * overridden, and a new intent replaces the host's intent. Click and text-watcher callbacks are
 * empty defaults.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

/**
 * SDK页面的视图基类，由SDKLoginActivity等宿主Activity创建并转发生命周期事件
 */
public abstract class IView extends FrameLayout implements View.OnClickListener, TextWatcher {

    protected Activity mActivity;

    /**
     * Null when the one-argument constructor was used.
     */
    protected Bundle mBundle;

    public IView(Activity activity) {
        this(activity, null);
    }

    public IView(Activity activity, Bundle bundle) {
        super(activity);
        this.mActivity = activity;
        this.mBundle = bundle;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 返回键：默认关闭页面
     */
    public void onBackPressed() {
        // The isFinishing check keeps a second back press during closing from calling finish
        // again.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    public void onNewIntent(Intent intent) {
        if (mActivity != null) {
            // Activity.getIntent keeps returning the launching intent until setIntent is called,
            // so this keeps it current for code that reads it later.
            mActivity.setIntent(intent);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
