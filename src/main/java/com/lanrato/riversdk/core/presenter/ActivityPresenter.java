/*
 * Defines the lifecycle callbacks a page hands to its presenter, each one receiving the Activity
 * it concerns.
 */
package com.lanrato.riversdk.core.presenter;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面生命周期的处理者，由宿主Activity依次转发生命周期事件
 */
public interface ActivityPresenter {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Receives the results of Activities the page started, with the request code, result code and
     * result Intent.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
