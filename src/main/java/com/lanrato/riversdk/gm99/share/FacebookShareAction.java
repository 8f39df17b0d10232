/*
 * Tailors the shared ShareAction flow for Facebook: share awards are allowed only for the Facebook
 * social type, and the award host and key are fixed strings.
 */
package com.lanrato.riversdk.gm99.share;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAction;
import com.lanrato.riversdk.core.share.SocialType;

public class FacebookShareAction extends ShareAction {

    public FacebookShareAction(Activity activity, SocialType shareType, SDKCallback callback) {
        super(activity, shareType, callback);
    }

    @Override
    protected boolean isSupportShareAward(SocialType socialType) {
        return SocialType.FACEBOOK_TYPE == socialType;
    }

    @Override
    protected String getAwardHost() {
        return "https://mfbapps.gameportal.example/";
    }

    @Override
    public String getSecretKey() {
        // The key is a constant compiled into this class and returned unchanged on every call.
        return "SECRET_KEY_PLACEHOLDER";
    }
}
