// Stand-in for the Facebook Android SDK (not available here): shared helpers of the stand-in classes.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class StandIn {
    private StandIn() {
    }

    /** Results come back later on the main thread, as they do from the SDK's own screens. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Hex SHA-256 of the given text; ids and tokens handed out are made from their input this way. */
    public static String digest(String text) {
        try {
            byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
