/*
 * Forwards two activity lifecycle events to a show-view callback: onCreate reports the screen as
 * shown and onDestroy reports it as dismissed. The other lifecycle and result hooks do nothing.
 * The callback is looked up again on each event rather than cached.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.presenter.ActivityPresenter;

/**
 * Tells the ShowViewCallback registered under WEBVIEW that the GM99 web screen opened and closed.
 * Built by name from ACTIVITY_PRESENTER_CLASS_PATH, so it keeps a public no-arg constructor.
 */
public class GM99WebviewActivityPresenter implements ActivityPresenter {

    public GM99WebviewActivityPresenter() {
    }

    private ShowViewCallback getShowViewCallback() {
        // Returns null when nothing is registered under WEBVIEW or the registered object is not a
        // ShowViewCallback; both events are then skipped without notice.
        Object callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        return callback instanceof ShowViewCallback ? (ShowViewCallback) callback : null;
    }

    @Override
    public void onCreate(Activity activity) {
        ShowViewCallback callback = getShowViewCallback();
        if (callback != null) {
            callback.onViewShow();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // A callback registered after onCreate still receives this dismissal, because the lookup
        // runs fresh each time.
        ShowViewCallback callback = getShowViewCallback();
        if (callback != null) {
            callback.onViewDismiss();
        }
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
