/*
 * Forwards each result unchanged to the wrapped SDKCallback. Separately, it can show an OK-only
 * alert on an Activity given per call or stored by setActivity.
 */
package com.lanrato.riversdk.core.callback;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Map;

/**
 * 包装游戏注册的 SDKCallback：结果原样转给游戏，另外可以在 SDK 界面上弹出错误提示。
 * SDKCallbackInstance 注册 SDKCallback 时用它包装。
 */
public class CallbackProxy implements SDKCallback {

    private final SDKCallback target;
    private Activity activity;

    public CallbackProxy(SDKCallback target) {
        this.target = target;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int statusCode, Map<String, String> data) {
        // A null target drops results.
        if (target != null) {
            target.onResult(statusCode, data);
        }
    }

    /**
     * 在 activity 上弹出 data 中 "msg" 的内容；activity 为空时用 setActivity 设置的那个。
     */
    public void showErrorDialog(Activity activity, int code, Map<String, String> data) {
        Activity host = activity != null ? activity : this.activity;
        // No dialog without a live host; like any AlertDialog, it must be shown on the main
        // thread.
        if (host == null || host.isFinishing()) {
            return;
        }
        // With no "msg", the status code itself is shown; for example, code 0 displays "0".
        String msg = data == null ? null : data.get("msg");
        new AlertDialog.Builder(host)
                .setMessage(msg == null ? String.valueOf(code) : msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
