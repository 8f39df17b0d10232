package com.lanrato.riversdk.core.callback;

/**
 * SDK 界面（如 WebView）显示和关闭时的通知。
 */
public interface ShowViewCallback {

    void onViewShow();

    void onViewDismiss();
}
