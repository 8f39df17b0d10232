/*
 * Runs an image share through the SocialPlatform found for the action's SocialType and, on
 * success, may chain a reward request before reporting. Control goes from shareImageWithAward to
 * platform.share. On success it either calls finish at once or goes through requestAward, whose
 * server answer decides the status. Each failure, cancel or error path ends in finish with status
 * 0. Subclasses turn the award on by overriding isSupportShareAward, getAwardHost and
 * getSecretKey, whose defaults leave it off. finish is the single place that builds the result map
 * for the SDKCallback.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.request.HttpRequestManager;
import com.lanrato.riversdk.core.social.SocialManager;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareRequest;
import com.lanrato.riversdk.core.social.platform.SocialPlatform;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares a local image to the platform of its SocialType and, where the subclass supports an award
 * for that type, asks getAwardHost() for the share reward. The callback gets onResult(1, {msg, postId})
 * when the share (and its award, if any) succeeded, otherwise onResult(0, {msg}).
 */
public abstract class ShareAction {
    public static final String TAG = "ShareAction";
    public static final String AWARD_PATH = "river_sdk/execute";
    public static final String ACTION_FB_SHARE = "fb_share";

    protected Activity activity;
    protected SocialType socialType;
    protected SDKCallback callback;

    public ShareAction(Activity activity, SocialType socialType, SDKCallback callback) {
        this.activity = activity;
        this.socialType = socialType;
        this.callback = callback;
    }

    /**
     * Defaults to false, so without an override a successful share finishes at once with status 1
     * and no award request is sent.
     */
    protected boolean isSupportShareAward(SocialType socialType) {
        return false;
    }

    /**
     * Concatenated directly with AWARD_PATH and no separator is added, so the host must end with
     * its own slash.
     */
    protected String getAwardHost() {
        return "";
    }

    /**
     * Appended last to the signed string in requestAward. The default empty key adds nothing to
     * it.
     */
    public String getSecretKey() {
        return "";
    }

    public void shareImageWithAward(final ShareAwardInfo awardInfo, String imagePath) {
        LogHelper.i(TAG, "shareImageWithAward type=" + socialType + " path=" + imagePath);
        // A SocialType with no platform mapping yields null here and is reported as unsupported
        // below.
        SocialPlatform platform = SocialManager.getInstance().getPlatform(toPlatform(socialType));
        if (platform == null) {
            finish(0, "unsupported share type " + socialType, null);
            return;
        }
        ShareRequest request = new ShareRequest();
        request.imagePath = imagePath;
        platform.share(activity, request, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(final Bundle result) {
                // postId is read before the award branch, so it reaches the callback whether the
                // award succeeds or fails.
                final String postId = result.getString("postId");
                if (!isSupportShareAward(socialType)) {
                    finish(1, "share success", postId);
                    return;
                }
                requestAward(activity, getAwardHost(), getSecretKey(), awardInfo, new ApiCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject json) {
                        // Only a non-null response whose "result" field equals 1 counts as
                        // success. A missing field reads as 0 through optInt, and a missing "msg"
                        // reads as an empty string through optString.
                        int status = json != null && json.optInt("result") == 1 ? 1 : 0;
                        finish(status, json == null ? "" : json.optString("msg"), postId);
                    }

                    @Override
                    public void callbackError(String msg) {
                        finish(0, msg, postId);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                finish(0, msg, null);
            }

            @Override
            public void onCancel() {
                finish(0, "cancel", null);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                finish(0, msg, null);
            }
        });
    }

    /**
     * Every outcome passes through here. The map always holds "msg" and holds "postId" only when
     * it is non-null, which happens only after a successful platform share.
     */
    private void finish(int status, String msg, String postId) {
        LogHelper.i(TAG, "share finished status=" + status + " msg=" + msg);
        // With a null callback the share is fire-and-forget, and only the log line above records
        // the outcome.
        if (callback == null) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        if (postId != null) {
            data.put("postId", postId);
        }
        callback.onResult(status, data);
    }

    /**
     * Posts the share-award request: game_id, action fb_share, the device, account and role as JSON
     * params, the game's userId, timeStamp and sign = encode(game_id + userId + serverId + roleId +
     * timeStamp + secretKey).
     */
    public static void requestAward(Context context, String host, String secretKey, ShareAwardInfo info, ApiCallback<JSONObject> callback) {
        // PRODUCTID from the SDK config serves both as game_id and as the first part of the sign.
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String timeStamp = IdUtils.getTimeStamp();
        JSONObject params = new JSONObject();
        try {
            params.put("device", SdkInformation.getInstance().getDeviceKey());
            params.put("user", UserInformation.getInstance().getAccountName());
            params.put("role_name", info.getRoleName());
            params.put("role_id", info.getRoleId());
            params.put("sid", info.getServerId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        bundle.putString("action", ACTION_FB_SHARE);
        bundle.putString("params", params.toString());
        bundle.putString("userId", info.getUserId());
        bundle.putString("timeStamp", timeStamp);
        // The parts are concatenated without separators, so reordering them changes the sign. A
        // null part is added as the text "null".
        bundle.putString("sign", EncryptUtil.encode(gameId + info.getUserId() + info.getServerId() + info.getRoleId() + timeStamp + secretKey));
        // The application context is passed on instead of the caller's Activity.
        HttpRequestManager.getInstance().doPostRequest(context.getApplicationContext(), host + AWARD_PATH, new RequestEntity(bundle), callback);
    }

    static PlatformInfo.Platform toPlatform(SocialType socialType) {
        // Only FACEBOOK_TYPE has a platform. Any other value, null included, maps to null, and
        // SocialManager.getPlatform answers a null key with null.
        return socialType == SocialType.FACEBOOK_TYPE ? PlatformInfo.Platform.FACEBOOK : null;
    }
}
