/*
 * Lazily created singleton that stores request parameters and shares an image to Facebook through
 * an anonymous ShareAction subclass. That subclass enables the share award for any social type and
 * reads the award host and secret key from the stored Bundle, defaulting to empty strings. The
 * final status and "msg" go to the ShareResultListener.
 */
package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAction;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.listener.ShareResultListener;

import java.util.Map;

/**
 * Shares an image to Facebook and asks the reward from the host in the request params
 * ("FBSOCIAL_APP_HOST", signed with "SECRETKEY").
 */
public class FacebookShareManager {
    private static volatile FacebookShareManager instance;
    private Bundle requestParams = new Bundle();

    public static FacebookShareManager getInstance() {
        if (instance == null) {
            synchronized (FacebookShareManager.class) {
                if (instance == null) {
                    instance = new FacebookShareManager();
                }
            }
        }
        return instance;
    }

    public void setRequestParams(Bundle params) {
        // Null becomes an empty Bundle, so the getString defaults apply.
        requestParams = params == null ? new Bundle() : params;
    }

    public void shareImage(Activity activity, ShareAwardInfo awardInfo, String imageLocalPath, final ShareResultListener listener) {
        // Captured now, so a later setRequestParams call doesn't change this share, though edits
        // to the same Bundle object still would.
        final Bundle params = requestParams;
        new ShareAction(activity, SocialType.FACEBOOK_TYPE, new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> data) {
                listener.onFinished(status, data.get("msg"));
            }
        }) {
            @Override
            protected boolean isSupportShareAward(SocialType socialType) {
                // Ignores socialType and always enables the award.
                return true;
            }

            @Override
            protected String getAwardHost() {
                return params.getString("FBSOCIAL_APP_HOST", "");
            }

            @Override
            public String getSecretKey() {
                return params.getString("SECRETKEY", "");
            }
        }.shareImageWithAward(awardInfo, imageLocalPath);
    }
}
