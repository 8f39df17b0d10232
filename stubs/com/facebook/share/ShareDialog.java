// Stand-in for the Facebook Android SDK's share dialog (not available here). It checks what is
// shared (an http(s) link, or a readable image file), records it in getShares() so tests can see
// what reached Facebook, and answers with a post id made from the content.
package com.facebook.share;

import android.app.Activity;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.StandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    private static final List<String> shares = Collections.synchronizedList(new ArrayList<String>());

    /** Every accepted share, as "link:URL" or "photo:PATH|CAPTION", oldest first. */
    public static List<String> getShares() {
        return shares;
    }

    public static void shareLink(Activity activity, String url, FacebookCallback<String> callback) {
        Uri uri = url == null ? null : Uri.parse(url);
        boolean valid = uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && uri.getHost() != null;
        finish(valid ? null : "Invalid link to share: " + url, "link:" + url, callback);
    }

    public static void sharePhoto(Activity activity, String path, String caption, FacebookCallback<String> callback) {
        File file = path == null ? null : new File(path);
        boolean valid = file != null && file.isFile() && file.canRead() && file.length() > 0;
        finish(valid ? null : "Cannot read the image to share: " + path, "photo:" + path + "|" + (caption == null ? "" : caption), callback);
    }

    private static void finish(final String error, final String content, final FacebookCallback<String> callback) {
        final String checked = !FacebookSdk.isInitialized() ? "The Facebook SDK has not been initialized" : error;
        if (checked == null) {
            shares.add(content);
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        final String postId = (token == null ? "0" : token.getUserId()) + "_" + StandIn.digest(content + shares.size()).substring(0, 16);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (checked != null) {
                    callback.onError(checked);
                } else {
                    callback.onSuccess(postId);
                }
            }
        });
    }
}
