// Stand-in for the Facebook Android SDK's app-events logger (not available here): records each
// app activation so tests can see it.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> activations = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The activation is only recorded; the SDK sends it to Facebook.
     */
    public static void activateApp(Context context, String applicationId) {
        activations.add(context.getPackageName() + ":" + applicationId);
    }

    /** "package:appId" for each activation, oldest first. */
    public static List<String> getActivations() {
        return activations;
    }
}
