// Stand-in for Firebase Remote Config (not available here). publish() plays the console: it sets
// the server-side values. fetchAndActivate() takes them over at most once per minimum fetch
// interval and answers whether the active values changed.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static final Map<String, String> published = new HashMap<>();

    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis = -1;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public static void publish(Map<String, String> values) {
        synchronized (published) {
            published.clear();
            published.putAll(values);
        }
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Task<Boolean> task = new Task<>();
        long now = System.currentTimeMillis();
        if (lastFetchMillis >= 0 && now - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000L) {
            task.setResult(false);
            return task;
        }
        lastFetchMillis = now;
        Map<String, String> fetched;
        synchronized (published) {
            fetched = new HashMap<>(published);
        }
        boolean changed = !fetched.equals(active);
        active.clear();
        active.putAll(fetched);
        task.setResult(changed);
        return task;
    }

    /** "true", "1", "yes", "y" and "on" (any case) read as true; anything else, or no value, as false. */
    public synchronized boolean getBoolean(String key) {
        String value = active.get(key);
        return value != null && value.toLowerCase().matches("true|1|yes|y|on");
    }
}
