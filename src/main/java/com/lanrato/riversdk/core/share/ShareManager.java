package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.FacebookPlatform;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.SocialManager;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareRequest;
import com.lanrato.riversdk.core.social.platform.SocialPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Share to a social app, Facebook friends and invites, and the deep link the game was opened with.
 * Callbacks get onResult(1, data) on success and onResult(0, {msg}) otherwise.
 */
public class ShareManager {
    public static final String TAG = "ShareManager";
    private static volatile ShareManager instance;

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shares the local image imgPath with imageTitle as caption, or, without an image, the link
     * imageOrUrl.
     */
    public void shareToSocialApp(Activity activity, SocialType socialType, String imageTitle, String imageOrUrl,
                                 String imgPath, SDKCallback callback) {
        SocialPlatform platform = SocialManager.getInstance().getPlatform(ShareAction.toPlatform(socialType));
        if (platform == null) {
            fail(callback, "unsupported share type " + socialType);
            return;
        }
        ShareRequest request = new ShareRequest();
        // A non-empty imgPath wins, and imageOrUrl is then ignored. imageTitle is used only as the
        // caption of an image.
        if (StringUtils.isNotEmpty(imgPath)) {
            request.imagePath = imgPath;
            request.caption = imageTitle;
        } else {
            request.contentUrl = imageOrUrl;
        }
        platform.share(activity, request, new BundleResult(callback));
    }

    /** Answers {"friends": JSON array of {id, name}}. */
    public void requestFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        facebook().requestGameFriends(activity, new BundleResult(callback));
    }

    /** Answers {"requestId", "to"}: the game request's id and the friend ids it went to. */
    public void inviteFBFriends(Activity activity, String title, String imageUrl, SDKCallback callback) {
        facebook().inviteFriends(activity, title, imageUrl, new BundleResult(callback));
    }

    /**
     * The deep link of the intent, or else the one stored when the game was launched by a link:
     * {"deepLinkUrl": url} plus the link's query parameters.
     */
    public void getDeepLinkData(Activity activity, Intent intent, ResultCallback<Map<String, String>> callback) {
        // The intent's data URI takes priority. The stored link is used only when the intent has
        // none and the deep link status is 1.
        String link = intent == null || intent.getData() == null ? null : intent.getData().toString();
        if (link == null && UserInformation.getInstance().getDeepLinkStatus() == 1) {
            link = UserInformation.getInstance().getDeepLinkUrl();
        }
        // Null or empty link fails with code 0.
        if (StringUtils.isEmpty(link)) {
            callback.onFailure(0, "no deep link data");
            return;
        }
        Uri uri = Uri.parse(link);
        Map<String, String> data = new HashMap<>();
        // Opaque URIs such as mailto: have no query parameters, and getQueryParameterNames throws
        // on them. So only deepLinkUrl is returned for these.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                data.put(name, uri.getQueryParameter(name));
            }
        }
        // Put last, so a query parameter named deepLinkUrl cannot replace the full link.
        data.put("deepLinkUrl", link);
        callback.onSuccess(1, data);
    }

    /**
     * Casts the FACEBOOK entry to FacebookPlatform for its friend and invite calls. Any other
     * registered type would throw ClassCastException.
     */
    private FacebookPlatform facebook() {
        return (FacebookPlatform) SocialManager.getInstance().getPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    private static void fail(SDKCallback callback, String msg) {
        LogHelper.w(TAG, "fail msg=" + msg);
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        callback.onResult(0, data);
    }

    /**
     * Hands a platform's Bundle result to an SDKCallback as a string map.
     */
    private static class BundleResult implements SocialCallback<Bundle> {
        private final SDKCallback callback;

        BundleResult(SDKCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Bundle result) {
            Map<String, String> data = new HashMap<>();
            for (String key : result.keySet()) {
                // Every value becomes a string through String.valueOf, so a null value becomes
                // "null".
                data.put(key, String.valueOf(result.get(key)));
            }
            callback.onResult(1, data);
        }

        @Override
        public void onFailure(int code, String msg) {
            fail(callback, msg);
        }

        @Override
        public void onCancel() {
            // Cancel is reported as a failure with msg "cancel", code 0.
            fail(callback, "cancel");
        }

        @Override
        public void onError(int code, String msg, Map<String, Object> extra) {
            fail(callback, msg);
        }
    }
}
