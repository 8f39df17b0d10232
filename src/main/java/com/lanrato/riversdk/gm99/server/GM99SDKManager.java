/*
 * Reads the privacy-notice state from the server through BusinessCallUtil.getZAState and stores in
 * LoginDao whether the notice should be shown.
 */
package com.lanrato.riversdk.gm99.server;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.encrypt.Base64Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;

import org.json.JSONObject;

/**
 * @Description: SDK接入类的管理
 */
public class GM99SDKManager {

    public static final String GM99_SDK_TAG = "GM99SDKManager";

    /**
     * 获取ZA隐私声明状态
     */
    public static void queryZaState(final Context context) {
        // The callback keeps only the application context, not the context passed in.
        final Context appContext = context.getApplicationContext();
        BusinessCallUtil.getZAState(appContext, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                if (result != null) {
                    //解密Base64
                    int zaState = 0;
                    // token_z is Base64-decoded and parsed as an int, and a decode or parse error
                    // leaves zaState at 0. For example, decoded text "1" gives 1, while "x" throws
                    // NumberFormatException and stays 0.
                    try {
                        zaState = Integer.parseInt(Base64Util.decode(result.optString("token_z")));
                        LogHelper.d(GM99_SDK_TAG, "getZAState zaState=" + zaState);
                    } catch (Base64DecoderException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Only a value of exactly 1 turns the notice on; any other value, including
                    // the fallback 0, turns it off. A null result leaves the stored flag
                    // unchanged.
                    if (zaState == 1) {
                        LoginDao.getInstance().setShowPrivacy(appContext, true);
                    } else {
                        LoginDao.getInstance().setShowPrivacy(appContext, false);
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LogHelper.w(GM99_SDK_TAG, "getZAState onFailure " + "code=" + code + "errorMsg=" + errorMsg);
                // Both failure and error store false, so the notice is hidden whenever the state
                // cannot be read.
                LoginDao.getInstance().setShowPrivacy(appContext, false);
            }

            @Override
            public void onError(int code, String errorMsg) {
                LogHelper.e(GM99_SDK_TAG, "getZAState onError " + "code=" + code + "errorMsg=" + errorMsg);
                LoginDao.getInstance().setShowPrivacy(appContext, false);
            }
        });
    }
}
