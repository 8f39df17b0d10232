package com.lanrato.riversdk.core.deeplink;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.UserInformation;

/**
 * Keeps the deep link the game was opened with: status 1 and the link, which every request sends
 * as Isdblink and deepLinkURL.
 */
public class DeepLinkHandler {
    public static final String TAG = "DeepLinkHandler";

    public static void handleInboundIntent(Activity activity, Intent intent) {
        // An Intent without a data Uri leaves any stored link as it was.
        if (intent == null || intent.getData() == null) {
            return;
        }
        String link = intent.getData().toString();
        LogHelper.i(TAG, "handleInboundIntent link=" + link);
        // The status is set before the URL. Both overwrite any link stored earlier.
        UserInformation.getInstance().setDeepLinkStatus(activity.getApplicationContext(), 1);
        UserInformation.getInstance().setDeepLinkUrl(activity.getApplicationContext(), link);
    }
}
