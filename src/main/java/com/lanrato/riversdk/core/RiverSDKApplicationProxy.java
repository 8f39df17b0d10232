/*
 * Stores the Application in a static field and registers a tracker that keeps a weak reference to
 * the latest created or resumed Activity. It then creates the platform Application by name and
 * calls its onCreate(Context). Static getters expose both to code without its own Context.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanrato.riversdk.core.base.BaseSDKApplication;

import java.lang.ref.WeakReference;

/**
 * 清单中的 Application。启动时保存自身、跟踪当前 Activity，并创建平台的 Application（gm99.GM99Application）。
 */
public class RiverSDKApplicationProxy extends Application {

    /**
     * 平台名，与游戏调用 RiverSDKApi.getInstance 时用的名称相同。
     */
    private static final String PLATFORM = "gm99";

    private static Application application;
    /**
     * Weak, so a finished Activity can still be collected; getCurrentActivity returns null before
     * the first Activity or after the tracked one is destroyed.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static Application getApplication() {
        return application;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the platform Application runs, so its onCreate can already call
        // getApplication.
        application = this;
        registerActivityLifecycleCallbacks(new ActivityTracker());
        BaseSDKApplication platformApplication =
                (BaseSDKApplication) RiverSDKApi.createByName(PLATFORM, "Application");
        platformApplication.onCreate(this);
    }

    private static class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears only when the destroyed Activity is the tracked one: with A then B resumed,
            // destroying A keeps B.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }
}
