/*
 * Builds a two-button prompt in code, with no layout resource: a white vertical panel holds the
 * message text and a row with Cancel on the left and Confirm on the right. The Builder collects
 * the texts and the listener, and build creates the dialog; showing it is left to the caller.
 * Either button closes the dialog first and then calls the matching listener method, if a listener
 * was set.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 确认/取消两个按钮的提示框
 */
public class ConfirmDialog extends BaseDialog {

    private ConfirmDialog(Activity activity, final Builder builder) {
        super(activity);
        // Converts 16 dp to pixels for the current screen; for example, a density of 2.0 gives 32
        // px of padding on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView tvContent = new TextView(activity);
        tvContent.setText(builder.content);
        tvContent.setTextColor(Color.DKGRAY);
        tvContent.setGravity(Gravity.CENTER);
        root.addView(tvContent);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 on both buttons splits the row evenly, so each button takes
        // half.
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        Button btnCancel = new Button(activity);
        btnCancel.setText(builder.cancelText);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before calling the listener means the dialog is already gone when
                // onCancel runs.
                dismiss();
                if (builder.listener != null) {
                    builder.listener.onCancel();
                }
            }
        });
        buttons.addView(btnCancel, weight);

        Button btnConfirm = new Button(activity);
        btnConfirm.setText(builder.confirmText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.listener != null) {
                    builder.listener.onConfirm();
                }
            }
        });
        buttons.addView(btnConfirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
        // A touch outside the panel does not close the dialog.
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        /**
         * Fields left unset stay null. setText(null) shows no text, and a null listener means
         * either button only closes the dialog.
         */
        private String cancelText;
        private String confirmText;
        private String content;
        private ConfirmCallback listener;

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setComfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setOnBtnClickListener(ConfirmCallback listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Creates a new dialog from the current settings each time it is called, but does not show
         * it.
         */
        public ConfirmDialog build(Activity activity) {
            return new ConfirmDialog(activity, this);
        }
    }
}
