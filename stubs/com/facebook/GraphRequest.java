// Stand-in for the Facebook Android SDK's Graph API (not available here). It keeps the friend lists
// of the accounts it knows; addFriend fills them in as Facebook's own data would.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    private static final Map<String, JSONArray> friends = new HashMap<>();

    public static synchronized void addFriend(String userId, String friendId, String friendName) {
        JSONArray list = friends.get(userId);
        if (list == null) {
            list = new JSONArray();
            friends.put(userId, list);
        }
        try {
            list.put(new JSONObject().put("id", friendId).put("name", friendName));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The friends of the token's user who also play this app (/me/friends). */
    public static void getGameFriends(final AccessToken token, final FacebookCallback<JSONArray> callback) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.getPermissions().contains("user_friends")) {
                    callback.onError("Requires a signed-in user with the user_friends permission");
                    return;
                }
                JSONArray list;
                synchronized (GraphRequest.class) {
                    list = friends.get(token.getUserId());
                }
                callback.onSuccess(list == null ? new JSONArray() : list);
            }
        });
    }
}
