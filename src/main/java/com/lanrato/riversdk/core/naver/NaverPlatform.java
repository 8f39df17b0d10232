/*
 * Adapts the Naver Cafe SDK to the SocialPlatform interface.
 */
package com.lanrato.riversdk.core.naver;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareRequest;
import com.lanrato.riversdk.core.social.platform.SocialPlatform;
import com.naver.cafe.NaverCafe;

/**
 * Naver Cafe session: start hands the ids of PlatformInfo's NAVER config to the Naver Cafe SDK and
 * opens its main view. It has no sign-in or share.
 */
public class NaverPlatform implements SocialPlatform {
    public static final String TAG = "NaverPlatform";

    @Override
    public void start(Context context) {
        // The NAVER entry must be in platformMap before start is called. A missing entry makes get
        // return null, and the getParam call below then throws.
        PlatformInfo.PlatformConfig config = PlatformInfo.platformMap.get(PlatformInfo.Platform.NAVER);
        LogHelper.i(TAG, "start " + config);
        // The cafe id, client id and client secret are read from the config by key and passed in
        // that order.
        NaverCafe.showMainView(context, config.getParam(PlatformInfo.KEY_CAFE_ID),
                config.getParam(PlatformInfo.KEY_CLIENT_ID), config.getParam(PlatformInfo.KEY_CLIENT_SECRET));
    }

    @Override
    public void login(Activity activity, SocialCallback<Bundle> callback) {
        // Sign-in always fails with code 0; onSuccess, onCancel and onError are never called here.
        callback.onFailure(0, "unsupported platform " + PlatformInfo.Platform.NAVER);
    }

    /**
     * There is nothing to sign out of, so logout does nothing.
     */
    @Override
    public void logout() {
    }

    @Override
    public void share(Activity activity, ShareRequest request, SocialCallback<Bundle> callback) {
        // Share fails the same way as login, with code 0.
        callback.onFailure(0, "unsupported platform " + PlatformInfo.Platform.NAVER);
    }
}
