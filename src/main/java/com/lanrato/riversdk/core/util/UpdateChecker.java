/*
 * Runs a one-shot version check. checkUpdate posts the game's product id and game code to the
 * given address through HttpRequestManager, and the asynchronous success callback decides whether
 * showUpdateDialog runs. The caller's title, message and button texts pass straight through to the
 * dialog, and the anonymous callback keeps the activity until the answer arrives. Request errors
 * and failures to open the link are only logged, so a failed check never interrupts the game.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkConfigKeys;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.request.HttpRequestManager;

import org.json.JSONObject;

/**
 * 启动时检查版本更新：服务端返回 result=1 且 data.update=1 时弹出更新提示，按钮打开 data.url（没有时打开商店页）。
 * meta-data RiverSDK.CloseUpdate 为 true 时不检查。
 */
public class UpdateChecker {
    private static final String TAG = "UpdateChecker";

    public static void checkUpdate(final Activity activity, String url, final String dialogText,
                                   final String message, final String buttonText) {
        // The switch is read with false as default, so a missing key means the check runs.
        if (SdkInformation.getInstance().getSdkBundle().getBoolData(SdkConfigKeys.CLOSE_UPDATE, false)) {
            LogHelper.i(TAG, "update check closed");
            return;
        }
        RequestEntity params = new RequestEntity();
        params.put("gameId", SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID"));
        params.put("gameCode", SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE"));
        HttpRequestManager.getInstance().doPostRequest(activity, url, params, false, new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.i(TAG, "checkUpdate result=" + data);
                // optInt gives 0 when result is missing or not a number, so {"result":0} and {}
                // both end here without a dialog.
                if (data == null || data.optInt("result") != 1) {
                    return;
                }
                // optJSONObject yields null when data is absent or not an object, and the next
                // check then shows nothing.
                JSONObject info = data.optJSONObject("data");
                if (info != null && info.optInt("update") == 1) {
                    // optString gives "" when url is missing, which showUpdateDialog replaces with
                    // the store page.
                    showUpdateDialog(activity, info.optString("url"), dialogText, message, buttonText);
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                // A failed request is only logged; no dialog and no retry follow.
                LogHelper.e(TAG, "checkUpdate error:" + errorMsg);
            }
        });
    }

    private static void showUpdateDialog(final Activity activity, String url, String dialogText,
                                         String message, String buttonText) {
        // The answer arrives some time after the request, so the activity is checked again here;
        // when IdUtils.isActivityValid rejects it, no dialog is built.
        if (!IdUtils.isActivityValid(activity)) {
            return;
        }
        final String target = StringUtils.isNotEmpty(url) ? url
                : "market://details?id=" + activity.getPackageName();
        // Only a positive button is set and the builder's default cancelable setting is kept, so
        // back closes the dialog without opening anything.
        new AlertDialog.Builder(activity)
                .setTitle(dialogText)
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // No explicit dismiss is needed, because AlertDialog closes itself
                            // after a button click.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
                        } catch (Exception e) {
                            // Any launch failure, such as no app handling the address, is caught
                            // and only logged.
                            LogHelper.e(TAG, "open update url error:" + e.getMessage());
                        }
                    }
                })
                .show();
    }
}
