package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.facebook.FacebookPlatform;
import com.lanrato.riversdk.core.naver.NaverPlatform;
import com.lanrato.riversdk.core.social.platform.SocialPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Owns one session per social platform; Facebook and Naver Cafe have an SDK in this build.
 */
public class SocialManager {
    public static final String TAG = "SocialManager";
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built manager.
     */
    private static volatile SocialManager instance;
    private final Map<PlatformInfo.Platform, SocialPlatform> platforms = new HashMap<>();

    public static SocialManager getInstance() {
        if (instance == null) {
            synchronized (SocialManager.class) {
                if (instance == null) {
                    instance = new SocialManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return the platform's session, or null when this build has no SDK for it
     */
    public synchronized SocialPlatform getPlatform(PlatformInfo.Platform platform) {
        SocialPlatform session = platforms.get(platform);
        if (session == null && platform == PlatformInfo.Platform.FACEBOOK) {
            session = new FacebookPlatform();
            platforms.put(platform, session);
        }
        if (session == null && platform == PlatformInfo.Platform.NAVER) {
            session = new NaverPlatform();
            platforms.put(platform, session);
        }
        return session;
    }

    /**
     * Drops every session; the next getPlatform call builds a fresh one. The context is not used.
     */
    public synchronized void release(Context context) {
        platforms.clear();
    }

    /**
     * The platforms' sign-in and share answer directly, without a result screen, so no activity
     * result belongs to them.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only logs, so forwarding results here changes nothing for the platforms.
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }
}
