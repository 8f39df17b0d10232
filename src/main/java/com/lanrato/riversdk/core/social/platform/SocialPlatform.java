package com.lanrato.riversdk.core.social.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareRequest;

/**
 * One social platform's SDK session: sign-in gives a Bundle with "accessToken" and "userId",
 * a share gives a Bundle with "postId".
 */
public interface SocialPlatform {
    /**
     * Takes a plain Context, while login and share take an Activity.
     */
    void start(Context context);

    void login(Activity activity, SocialCallback<Bundle> callback);

    void logout();

    void share(Activity activity, ShareRequest request, SocialCallback<Bundle> callback);
}
