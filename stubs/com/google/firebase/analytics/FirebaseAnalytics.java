// Stand-in for Firebase Analytics (not available here): records every logged event so tests can
// see what reached it. Event names must start with a letter and hold at most 40 letters, digits
// or underscores; other names are dropped, as the service drops them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static volatile FirebaseAnalytics instance;
    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Reserved prefixes such as firebase_ pass this check, though Firebase drops them.
        if (name == null || !name.matches("[a-zA-Z][a-zA-Z0-9_]{0,39}")) {
            Log.w("FA", "Invalid event name, dropped: " + name);
            return;
        }
        events.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** Logged events, oldest first. */
    public static List<Event> getLoggedEvents() {
        return events;
    }
}
