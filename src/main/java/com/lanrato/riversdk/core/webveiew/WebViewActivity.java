/*
 * Activity that hosts SDKContentView. onCreate copies the launching intent's extras into a
 * DataBundle, builds the content view from it, sets it as the window content and calls the view's
 * onCreate. Each later lifecycle callback calls the platform super first and then the view's
 * matching method, so the view acts after the activity. Back is the one exception: it goes to the
 * view alone.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.view.IContentView;
import com.lanrato.riversdk.core.webveiew.view.SDKContentView;

/**
 * SDK 网页界面。由 WebViewLauncher / WebViewUtil 放入的 extras 决定网页、JS 对象、presenter 和工具栏，
 * 生命周期全部转给内容视图。
 */
public class WebViewActivity extends Activity {

    private IContentView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which is the latest point a window feature can be set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DataBundle dataBundle = new DataBundle();
        // A fresh DataBundle is filled from the intent on each creation, so a recreated activity
        // rebuilds its view from the same extras.
        dataBundle.putBundle(getIntent().getExtras());
        contentView = new SDKContentView(this, dataBundle);
        setContentView(contentView);
        // Called after setContentView, so the view is already attached when it starts.
        contentView.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        contentView.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        contentView.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        contentView.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        contentView.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        contentView.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super runs first, so the view's teardown comes after the activity's own.
        contentView.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        contentView.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether the activity closes is decided by the
        // content view.
        contentView.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        contentView.onNewIntent(intent);
    }
}
