/*
 * Modal dialog that shows a web page in a WebView with confirm and cancel buttons and reports the
 * choice to a ConfirmCallback. Views are bound in the constructor and touches outside do not close
 * it; each button dismisses the dialog, then calls its callback method, and with a null callback
 * it only dismisses. show(url) loads the page and displays the dialog only for a non-empty URL; an
 * empty one leaves it hidden and no callback fires.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 隐私政策/服务协议
 */
public class PrivacyDialog extends BaseDialog {

    private Context context;

    private WebView policyWebView;
    private Button confirmButton;
    private Button cancelButton;

    private ConfirmCallback listener;

    public PrivacyDialog(Context activity, ConfirmCallback listener) {
        super(activity);
        this.context = activity;
        this.listener = listener;
        setupViews();
    }

    private void setupViews() {
        View rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_tip"), null);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        policyWebView = (WebView) rootView.findViewById(ResourceUtils.getResourceId(context, "wvContent"));

        confirmButton = (Button) rootView.findViewById(ResourceUtils.getResourceId(context, "btnConfirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the dialog is gone before the callback runs, for example
                // before an onCancel handler closes the hosting activity.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton = (Button) rootView.findViewById(ResourceUtils.getResourceId(context, "btnCancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

    }

    /**
     * 显示提示信息
     *
     * @param url WEB地址
     */
    public void show(String url) {
        if (StringUtils.isNotEmpty(url)) {
            policyWebView.loadUrl(url);
            super.show();
        }
    }

}
