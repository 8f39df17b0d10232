// Stand-in for the listener a Unity plug-in sets on the game activity to get its activity results.
package com.unity3d.player;

import android.content.Intent;

public interface UnityActivityListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
