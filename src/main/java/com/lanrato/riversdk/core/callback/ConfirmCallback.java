/*
 * Listener for a confirm dialog's two outcomes, confirm and cancel.
 */
package com.lanrato.riversdk.core.callback;

/**
 * 确认对话框的按钮回调。
 */
public interface ConfirmCallback {

    void onConfirm();

    void onCancel();
}
