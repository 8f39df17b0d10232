/*
 * Wraps the Facebook SDK behind SocialPlatform. start sets the app id from the SDK config and
 * initializes the SDK; login, share and the friend calls start it lazily if needed. Results come
 * back as Bundles through SocialCallback, and ResultAdapter turns the SDK's cancel and error into
 * onCancel and onFailure. Friend lookup and invites go through runSignedIn, which logs in first
 * when there is no current access token.
 */
package com.lanrato.riversdk.core.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.GameRequestDialog;
import com.facebook.share.ShareDialog;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareRequest;
import com.lanrato.riversdk.core.social.platform.SocialPlatform;

import org.json.JSONArray;

import java.util.Arrays;

/**
 * Facebook session: SDK start with FACEBOOK_APP_ID, sign-in, link and photo share, friends who
 * play the game and game-request invites.
 */
public class FacebookPlatform implements SocialPlatform {
    public static final String TAG = "FacebookPlatform";

    @Override
    public void start(Context context) {
        // Read from SdkInformation's config under the same name as the SDKConfig field.
        String appId = SdkInformation.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID");
        LogHelper.i(TAG, "start appId=" + appId);
        // Set before sdkInitialize, so the initialize call already has the id.
        FacebookSdk.setApplicationId(appId);
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    private void ensureStarted(Context context) {
        // Lets callers skip an explicit start; start runs again only while the SDK reports it
        // isn't initialized.
        if (!FacebookSdk.isInitialized()) {
            start(context);
        }
    }

    @Override
    public void login(Activity activity, final SocialCallback<Bundle> callback) {
        ensureStarted(activity);
        // Requests the public_profile and user_friends permissions; success yields a Bundle with
        // accessToken and userId.
        LoginManager.getInstance().logIn(activity, Arrays.asList("public_profile", "user_friends"),
                new ResultAdapter<AccessToken>(callback) {
                    @Override
                    public void onSuccess(AccessToken token) {
                        Bundle bundle = new Bundle();
                        bundle.putString("accessToken", token.getToken());
                        bundle.putString("userId", token.getUserId());
                        callback.onSuccess(bundle);
                    }
                });
    }

    @Override
    public void logout() {
        // Does not start the SDK first, unlike the other entry points.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void share(Activity activity, ShareRequest request, final SocialCallback<Bundle> callback) {
        ensureStarted(activity);
        ResultAdapter<String> adapter = new ResultAdapter<String>(callback) {
            @Override
            public void onSuccess(String postId) {
                Bundle bundle = new Bundle();
                bundle.putString("postId", postId);
                callback.onSuccess(bundle);
            }
        };
        // A non-empty imagePath chooses a photo share with the caption; otherwise the link in
        // contentUrl is shared. Either way, success returns the post id as "postId".
        if (!TextUtils.isEmpty(request.imagePath)) {
            ShareDialog.sharePhoto(activity, request.imagePath, request.caption, adapter);
        } else {
            ShareDialog.shareLink(activity, request.contentUrl, adapter);
        }
    }

    /**
     * Friends who play the game, as a JSON array of {id, name} under "friends"; signs in first
     * when no one is signed in.
     */
    public void requestGameFriends(final Activity activity, final SocialCallback<Bundle> callback) {
        runSignedIn(activity, callback, new Runnable() {
            @Override
            public void run() {
                // Reads the current token when the task runs, so after a login it uses the new
                // token.
                GraphRequest.getGameFriends(AccessToken.getCurrentAccessToken(), new ResultAdapter<JSONArray>(callback) {
                    @Override
                    public void onSuccess(JSONArray friends) {
                        Bundle bundle = new Bundle();
                        // The array goes into the Bundle as its JSON text.
                        bundle.putString("friends", friends.toString());
                        callback.onSuccess(bundle);
                    }
                });
            }
        });
    }

    /** Sends a game request to the user's friends; the result holds "requestId" and "to". */
    public void inviteFriends(final Activity activity, final String title, final String message, final SocialCallback<Bundle> callback) {
        runSignedIn(activity, callback, new Runnable() {
            @Override
            public void run() {
                GameRequestDialog.send(activity, title, message, new ResultAdapter<Bundle>(callback) {
                    @Override
                    public void onSuccess(Bundle result) {
                        // The SDK's result Bundle is passed through unchanged.
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    /**
     * With a token, the task runs at once on this thread. Otherwise it runs only after login
     * succeeds, and a failed or cancelled login goes to the caller's callback without running the
     * task.
     */
    private void runSignedIn(Activity activity, final SocialCallback<Bundle> callback, final Runnable task) {
        ensureStarted(activity);
        if (AccessToken.getCurrentAccessToken() != null) {
            task.run();
            return;
        }
        login(activity, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The login Bundle is ignored; the task reads the token itself.
                task.run();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String msg, java.util.Map<String, Object> extra) {
                callback.onError(code, msg, extra);
            }
        });
    }

    /**
     * Passes the SDK's cancel and error on to a SocialCallback (errors as onFailure(0, msg)).
     */
    private abstract static class ResultAdapter<R> implements FacebookCallback<R> {
        /**
         * Subclasses implement only onSuccess and pass results to this same callback there.
         */
        private final SocialCallback<Bundle> callback;

        ResultAdapter(SocialCallback<Bundle> callback) {
            this.callback = callback;
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }

        @Override
        public void onError(String message) {
            LogHelper.w(TAG, "facebook error: " + message);
            // Every SDK error is reported with code 0 and the SDK's message.
            callback.onFailure(0, message);
        }
    }
}
