package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.view.IView;

/**
 * 计费页面的宿主Activity：按IVIEW_CLASS_PATH反射创建IView（构造参数Activity, Bundle）并转发生命周期
 */
public class PurchaseActivity extends Activity {
    public static final String TAG = "PurchaseActivity";
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

    private IView iView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = getIntent().getStringExtra(IVIEW_CLASS_PATH);
        try {
            iView = (IView) Class.forName(className).getConstructor(Activity.class, Bundle.class)
                    .newInstance(this, getIntent().getExtras());
        } catch (Exception e) {
            LogHelper.e(TAG, "create view " + className + " error: " + e);
            finish();
            return;
        }
        setContentView(iView);
        iView.onCreate(this);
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
    public void onBackPressed() {
        if (iView != null) {
            iView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (iView != null) {
            iView.onNewIntent(intent);
        }
    }
}
