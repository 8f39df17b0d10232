/*
 * Base for a push-notification manager. It turns open-game intents into a Bundle that is stored or
 * dispatched, throttles a permission prompt, and leaves the prompt itself, send-id reporting,
 * bundle handling and token sync to subclasses. On a cold launch, handleLaunchIntent saves the
 * intent's string extras as JSON in FirebasePrefs. reportPendingData later rebuilds a Bundle from
 * that JSON and hands it to dispatchBundle, which calls handleOpenGameBundle and then clears the
 * stored copy. handleNewIntent skips storage and dispatches at once.
 */
package com.lanrato.riversdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.prefs.FirebasePrefs;
import com.lanrato.riversdk.core.util.TaskUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class BaseFirebaseManager {
    protected static final String LOG_TAG = "FirebaseManager";

    //FIREBASE
    public static final String ACTION_OPEN_GAME = "ACTION_OPEN_GAME_ACTIVITY";
    public static final String SEND_ID_KEY = "SEND_ID";
    public static final String TYPE_FB_SHARE = "fb_share";
    public static final String TYPE_FB_SOCIAL = "fb_social";

    public static final String TYPE_OPEN_WINDOW = "open_window";
    public static final String TYPE_HIDE_WINDOW = "hide_window";
    public static final String HIDE_LAYER_LABEL = "隐藏浮层";
    public static final String OPEN_LAYER_LABEL = "打开浮层";
    public static final String TYPE_WEBVIEW = "webview";
    public static final String TYPE_BROWSER = "browser";

    protected FirebasePrefs prefs;
    protected Gson gson;

    public BaseFirebaseManager() {
        prefs = FirebasePrefs.getInstance();
        gson = new Gson();
    }

    /**
     * 检查权限状态
     * @param activity
     */
    public void checkPermissionStatus(Activity activity) {
        LogHelper.d(LOG_TAG, "checkPermissionStatusInterGame");
        // A granted permission resets the shown-count to 0, so a later denial starts again at the
        // immediate first step.
        if (TaskUtils.isPermissionGranted(activity.getApplicationContext())) {
            prefs.setPermissionDialogCount(activity.getApplicationContext(), 0);
            return;
        }

        long currentTime = System.currentTimeMillis();
        long lastTime = prefs.getLastPermissionDialogTime(activity.getApplicationContext());
        int count = prefs.getPermissionDialogCount(activity.getApplicationContext());
        // Count 0 shows the prompt at once, counts 1 to 3 need more than 7 days since the last
        // showing, and counts above 3 need more than 30 days. Example: at count 2 and 8 days the
        // prompt is shown and count becomes 3; at count 4 and 8 days it is skipped.
        if (count == 0) {
            recordPermissionDialogShown(activity);
        } else if (count > 3) {
            if (currentTime - lastTime > TimeUnit.DAYS.toMillis(30)) {
                recordPermissionDialogShown(activity);
            }
        } else {
            if (currentTime - lastTime > TimeUnit.DAYS.toMillis(7)) {
                recordPermissionDialogShown(activity);
            }
        }
    }

    /**
     * handle bundle when app launch
     * @param context
     * @param launchIntent
     */
    public void handleLaunchIntent(Context context, Intent launchIntent) {
        LogHelper.d(LOG_TAG, "onCreate");
        if (!ACTION_OPEN_GAME.equals(launchIntent.getAction())) {
            //ingore
            return;
        }

        if (launchIntent == null || launchIntent.getExtras() == null) {
            return;
        }

        Bundle bundle = launchIntent.getExtras();
        // convert bundle to map string
        Map<String, String> data = new HashMap<>();
        // Only String values are kept, so the stored JSON is a flat string map. Example: extras
        // SEND_ID="7" and an int count=3 store {"SEND_ID":"7"}.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            LogHelper.d(LOG_TAG, "onCreate intent key:" + key + ",value:" + value);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }

        String dataString = null;
        //persist bundle message
        try {
            dataString = gson.toJson(data);
            LogHelper.d(LOG_TAG, "onCreate notification data=" + dataString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtils.isNotEmpty(dataString)) {
            prefs.setNotificationData(context, dataString);
            // Bundle.getString returns null when SEND_ID is absent or is not a String, so
            // subclasses can receive a null sendId.
            onSendIdReceived(context, bundle.getString(SEND_ID_KEY));
        }
    }

    /**
     * dispatch the notification data stored by handleLaunchIntent, if any
     * @param activity
     */
    public void reportPendingData(Activity activity) {
        String data = prefs.getNotificationData(activity.getApplicationContext());
        LogHelper.d(LOG_TAG, "onReportServerCode:data=" + data);
        // An empty string is both the prefs default and what dispatchBundle writes after handling,
        // so this return covers both nothing stored and already dispatched.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        Map<String, Object> jsonMap = null;
        try {
            // Everything handleLaunchIntent stored is a string, which keeps the cast below valid.
            // Text that cannot be parsed leaves jsonMap null, so the method returns and the stored
            // text stays in place.
            jsonMap = gson.fromJson(data, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonMap == null) {
            return;
        }

        Bundle bundle = new Bundle();
        for (String key : jsonMap.keySet()) {
            bundle.putString(key, (String)jsonMap.get(key));
        }
        dispatchBundle(activity, bundle);
    }

    public void handleNewIntent(Activity activity, Intent intent) {
        LogHelper.d(LOG_TAG, "onNewIntent action:" + (intent == null ? "null" : intent.getAction()));
        // Unlike the launch path, all extras are passed on rather than only strings, and nothing
        // is persisted first.
        if (!(intent != null && ACTION_OPEN_GAME.equals(intent.getAction()))) {
            return;
        }

        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String sendId = bundle.getString(SEND_ID_KEY);
            onSendIdReceived(activity.getApplicationContext(), sendId);
            dispatchBundle(activity, bundle);
        }
    }

    protected void dispatchBundle(Activity activity, Bundle launchBundle) {
        if (launchBundle == null) {
            return;
        }

        // The subclass sees the bundle before the stored copy is cleared, and a null bundle
        // returns earlier with storage untouched.
        handleOpenGameBundle(activity, launchBundle);
        //clear to avoid resending the message
        prefs.setNotificationData(activity.getApplicationContext(), "");
    }

    /**
     * Fetches the push token and uploads it when it changed.
     */
    public abstract void syncFirebaseToken(Activity activity);

    protected abstract void onSendIdReceived(Context context, String sendId);

    protected abstract void handleOpenGameBundle(Activity activity, Bundle extras);

    private void recordPermissionDialogShown(Activity activity) {
        // The time is recorded and the count incremented after the subclass is asked to show the
        // prompt, whatever the user then chooses.
        showPermissionDialog(activity);

        long currentTime = System.currentTimeMillis();
        prefs.setLastPermissionDialogTime(activity.getApplicationContext(), currentTime);

        int count = prefs.getPermissionDialogCount(activity.getApplicationContext()) + 1;
        prefs.setPermissionDialogCount(activity.getApplicationContext(), count);
    }

    public abstract void showPermissionDialog(Activity activity);

    public abstract void onPermissionDialogDismissed(Activity activity);
}
