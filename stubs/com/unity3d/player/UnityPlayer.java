// Stand-in for Unity's UnityPlayer: the engine is not rebuilt. UnitySendMessage is how every job
// answers the game, so each message is logged (tag "Unity") where a run or a test can read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
