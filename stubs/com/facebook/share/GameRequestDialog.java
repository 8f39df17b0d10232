// Stand-in for the Facebook Android SDK's game request (invite) dialog (not available here). The
// signed-in user sends the request to all their friends; the request id is made from its content.
package com.facebook.share;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.StandIn;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog {
    private static final List<Bundle> requests = Collections.synchronizedList(new ArrayList<Bundle>());

    /** Every request sent, with "title", "message", "requestId" and "to". */
    public static List<Bundle> getRequests() {
        return requests;
    }

    /**
     * The Facebook SDK takes a GameRequestContent, shows its own dialog and answers with a
     * GameRequestDialog.Result; here title and message come in as strings and the callback gets a
     * Bundle.
     */
    public static void send(Activity activity, final String title, final String message, final FacebookCallback<Bundle> callback) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        GraphRequest.getGameFriends(token, new FacebookCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray friends) {
                StringBuilder to = new StringBuilder();
                for (int i = 0; i < friends.length(); i++) {
                    to.append(i == 0 ? "" : ",").append(friends.optJSONObject(i).optString("id"));
                }
                if (to.length() == 0) {
                    callback.onCancel();
                    return;
                }
                Bundle result = new Bundle();
                result.putString("title", title);
                result.putString("message", message);
                result.putString("requestId", StandIn.digest(token.getUserId() + title + message + to + requests.size()).substring(0, 15));
                result.putString("to", to.toString());
                requests.add(result);
                callback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });
    }
}
