// Stand-in for the Facebook Android SDK's sign-in (not available here). No Facebook screen is
// shown: the device's account signs in at once. Its app-scoped user id is made from the app id and
// the device's ANDROID_ID, and the token from the app id, user id, permissions and sign-in time.
package com.facebook.login;

import android.app.Activity;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.StandIn;

import java.util.Collection;
import java.util.TreeSet;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logIn(final Activity activity, Collection<String> permissions, final FacebookCallback<AccessToken> callback) {
        if (!FacebookSdk.isInitialized()) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError("The Facebook SDK has not been initialized with an application id");
                }
            });
            return;
        }
        String appId = FacebookSdk.getApplicationId();
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = activity.getPackageName();
        }
        String userId = new java.math.BigInteger(StandIn.digest(appId + ":" + device).substring(0, 15), 16).toString();
        // Every requested permission is granted, whereas on Facebook the user may decline some.
        TreeSet<String> granted = new TreeSet<>(permissions);
        String token = "EAA" + StandIn.digest(appId + ":" + userId + ":" + granted + ":" + System.nanoTime());
        final AccessToken accessToken = new AccessToken(token, appId, userId, granted);
        AccessToken.setCurrentAccessToken(accessToken);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(accessToken);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
