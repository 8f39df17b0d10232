/*
 * Looks up the chosen platform through SocialManager on every call and forwards start, login,
 * logout and share to that shared session. Until setPlatform is called, platform is null and no
 * session is found. In that case each action logs an error: start and logout then do nothing,
 * while login and share report onFailure with code 0.
 */
package com.lanrato.riversdk.core.social.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialManager;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.social.model.ShareRequest;
import com.lanrato.riversdk.core.social.platform.SocialPlatform;

/**
 * Fluent entry to a social platform: setPlatform(...) then start, login, logout or share.
 * Sign-in answers a Bundle with "accessToken" and "userId"; a share, a Bundle with "postId".
 */
public class SocialLoginHelper {
    public static final String TAG = "SocialLoginHelper";
    /**
     * No session is cached alongside this field, so changing it sends later calls to another
     * platform's session.
     */
    private PlatformInfo.Platform platform;

    public SocialLoginHelper setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public SocialPlatform getSocialPlatform(PlatformInfo.Platform platform) {
        return SocialManager.getInstance().getPlatform(platform);
    }

    /**
     * SocialManager creates sessions only for FACEBOOK and NAVER, so any other platform returns
     * null here and is logged.
     */
    private SocialPlatform session() {
        SocialPlatform session = getSocialPlatform(platform);
        if (session == null) {
            LogHelper.e(TAG, "no SDK for platform " + platform + " in this build");
        }
        return session;
    }

    public void start(Context context) {
        SocialPlatform session = session();
        if (session != null) {
            session.start(context);
        }
    }

    public void login(Activity activity, SocialCallback<Bundle> callback) {
        SocialPlatform session = session();
        if (session == null) {
            // The failure is reported synchronously on the caller's thread, before any platform
            // call is made.
            callback.onFailure(0, "unsupported platform " + platform);
            return;
        }
        session.login(activity, callback);
    }

    public void logout() {
        SocialPlatform session = session();
        if (session != null) {
            session.logout();
        }
    }

    public void share(Activity activity, ShareContent content, SocialCallback<Bundle> callback) {
        SocialPlatform session = session();
        if (session == null) {
            callback.onFailure(0, "unsupported platform " + platform);
            return;
        }
        ShareRequest request = new ShareRequest();
        // Only the link is carried over, and imagePath and caption stay null, so this path shares
        // links but not images.
        request.contentUrl = content.link;
        session.share(activity, request, callback);
    }
}
