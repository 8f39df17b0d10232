/*
 * Hosts one IView chosen at run time from the class name in the IVIEW_CLASS_PATH extra. onCreate
 * creates the view by reflection, finishes if that fails, sets it as the whole content and calls
 * its onCreate. Every later lifecycle, result, new-intent and back-press event is forwarded to it;
 * each forward is skipped while iView is null, which is the case after a failed create.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.view.IView;

/**
 * 显示IVIEW_CLASS_PATH所指定IView的页面，并把生命周期转发给它
 */
public class SDKLoginActivity extends Activity {

    public static final String TAG = "SDKLoginActivity";

    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

    private IView iView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String classPath = getIntent().getStringExtra(IVIEW_CLASS_PATH);
        // All intent extras go to the view's constructor, not only the class name.
        iView = createView(classPath, getIntent().getExtras());
        if (iView == null) {
            LogHelper.e(TAG, "can not create view: " + classPath);
            finish();
            return;
        }
        // The view is attached before its onCreate runs, so onCreate can already use the
        // activity's window.
        setContentView(iView);
        iView.onCreate(this);
    }

    private IView createView(String classPath, Bundle extras) {
        if (StringUtils.isEmpty(classPath)) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(classPath);
            try {
                // The (Activity, Bundle) constructor is tried first, then (Activity). A missing
                // class, a class that is not an IView, or a throwing constructor is logged and
                // gives null, which makes onCreate finish.
                return (IView) clazz.getConstructor(Activity.class, Bundle.class).newInstance(this, extras);
            } catch (NoSuchMethodException e) {
                return (IView) clazz.getConstructor(Activity.class).newInstance(this);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "createView error: " + e);
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (iView != null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (iView != null) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (iView != null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (iView != null) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (iView != null) {
            iView.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (iView != null) {
            // Forwarded before super.onDestroy, while the activity is still intact.
            iView.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iView != null) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (iView != null) {
            // Only forwarded; getIntent() still returns the original intent, since setIntent is
            // not called.
            iView.onNewIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (iView != null) {
            // When a view exists it alone handles back; super is not called, so the activity
            // closes only if the view finishes it.
            iView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
