package com.lanrato.riversdk.core.auth.platform;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.helper.SocialLoginHelper;

/**
 * Sign-in side of SocialLoginHelper: setPlatform(...).start(context) readies the platform's SDK,
 * login(activity, callback) signs in, logout() signs out.
 */
public class PlatformAuthenticator extends SocialLoginHelper {
    /**
     * Narrows the return type so setPlatform(...).start(context) chains on this class.
     */
    @Override
    public PlatformAuthenticator setPlatform(PlatformInfo.Platform platform) {
        super.setPlatform(platform);
        return this;
    }
}
