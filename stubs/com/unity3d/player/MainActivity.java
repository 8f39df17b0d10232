// Stand-in for the game's Unity-side helper class com.unity3d.player.MainActivity, of which the app
// calls two device queries: the CPU name and whether the screen has a notch (a display cutout).
package com.unity3d.player;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

public class MainActivity {

    /** The "Hardware" (or else "model name") line of /proc/cpuinfo; the board name where it has none. */
    public static String getCPUName() {
        String model = null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim();
                if (key.equals("Hardware")) return line.substring(colon + 1).trim();
                if (model == null && key.equals("model name")) model = line.substring(colon + 1).trim();
            }
        } catch (Exception ignored) {
        }
        return model != null ? model : Build.HARDWARE;
    }

    /** True when the device declares a built-in display cutout. */
    public static boolean hasNotchInPhone(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id != 0 && res.getString(id).length() > 0;
    }
}
