/*
 * Wraps Firebase behind a lazily created singleton: it initializes the default app, fetches the
 * instance-ID push token, joins and leaves messaging topics, and fetches remote config. The other
 * methods use Firebase's default instances, which rely on the app that initialize sets up. Token
 * and topic results go to a Callback, with failure messages resolved at run time from string
 * resources looked up by name. fetchRemoteConfig has no callback; when its fetch completes, it
 * reads a remote flag and may log an analytics event.
 */
package com.lanrato.riversdk.core.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseHelper {
    private static final String LOG_TAG = "a";

    public static final Integer CODE_SUCCESS = 1;
    public static final Integer CODE_NONE = -1;
    public static final Integer CODE_FAILED = 0;

    /**
     * Result channel for the asynchronous methods below; in this class onFailed is only ever given
     * CODE_FAILED.
     */
    public interface Callback<T> {
        void onSuccess(T obj);
        void onFailed(int code, String msg);
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance. The
     * second null check inside the lock stops two threads that both saw null from creating two
     * helpers.
     */
    private static volatile FirebaseHelper instance;
    public static FirebaseHelper getInstance() {
        if (instance == null) {
            synchronized (FirebaseHelper.class) {
                if (instance == null) {
                    instance = new FirebaseHelper();
                }
            }
        }
        return instance;
    }

    private FirebaseHelper() {
    }

    public void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }

    /**
     * The listener runs on the main thread, the Task API default when no executor is given. On
     * success it passes the token string; on failure it passes the text of the
     * r1_firebase_get_token_failed resource.
     */
    public void fetchToken(final Context context, final Callback<String> callback) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            String msg = context.getString(ResourceUtils.getStringId(context, "r1_firebase_get_token_failed"));
                            callback.onFailed(CODE_FAILED, msg);
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        callback.onSuccess(token);
                    }
                });
    }

    /**
     * The success text is resolved first and replaced only on failure. The catch covers exceptions
     * thrown while starting the request; task failures arrive through onComplete instead.
     */
    public void subscribeToTopic(final Context context, String topic, final Callback<String> callback) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = context.getString(ResourceUtils.getStringId(context, "r1_firebase_subscribe_topic_success"));
                            if (task.isSuccessful()) {
                                callback.onSuccess(msg);
                            } else {
                                msg = context.getString(ResourceUtils.getStringId(context, "r1_firebase_subscribe_topic_failed"));
                                callback.onFailed(CODE_FAILED, msg);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(CODE_FAILED, e.getMessage().toString());
        }
    }

    /**
     * Mirrors subscribeToTopic, using the unsubscribe resource names and the same catch path.
     */
    public void unsubscribeFromTopic(final Context context, String topic, final Callback<String> callback) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = context.getString(ResourceUtils.getStringId(context, "r1_firebase_unsubscribe_topic_success"));
                            if (task.isSuccessful()) {
                                callback.onSuccess(msg);
                            } else {
                                msg = context.getString(ResourceUtils.getStringId(context, "r1_firebase_unsubscribe_topic_failed"));
                                callback.onFailed(CODE_FAILED, msg);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(CODE_FAILED, e.getMessage().toString());
        }
    }

    /**
     * A minimum fetch interval of 3600 seconds lets a fetch within an hour of the last one be
     * served from cached values.
     */
    public void fetchRemoteConfig(Activity activity) {
        // The application context is taken up front because the analytics call runs after the
        // fetch and receives this context rather than the activity.
        final Context appContext = activity.getApplicationContext();

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        // Passing the activity scopes the listener to it, so the listener is dropped once that
        // activity stops. The Boolean result is true when fetched values were newly activated.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            LogHelper.d(LOG_TAG, "Config params updated: " + updated);
                        }
                        // Runs whether or not the fetch succeeded. After a failure, the flag comes
                        // from earlier activated values or the default of false.
                        logPredictedPayer(appContext, remoteConfig);
                    }
                });
    }

    /**
     * to get the predicted payer label from remote config,
     * and log it to firebase analytics if it is predicted as a payer
     */
    private void logPredictedPayer(Context context, FirebaseRemoteConfig remoteConfig) {
        // Every completed fetch that finds the flag true logs one more event with an empty
        // parameter bundle.
        boolean willPay = remoteConfig.getBoolean("will_pay");
        if (willPay) {
            FirebaseAnalytics.getInstance(context).logEvent("prediction_payer", new Bundle());
        }
    }
}
