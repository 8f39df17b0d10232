/*
 * Builds a one-button dialog entirely in code from a DialogInfo, with title, body and button in a
 * white vertical layout padded by 16dp. A confirmed flag, set by the button and read on dismissal,
 * links the click and dismiss handlers so at most one of onConfirm or onCancel fires.
 */
package com.lanrato.riversdk.core.push.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.PackageInfoUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * One-button notice (the notification-permission prompt): the button gives onConfirm, closing
 * the dialog any other way gives onCancel. The callback is read from the DialogInfo when clicked,
 * so it may be set after the dialog is built.
 */
public class NoticeDialog extends BaseDialog {

    public static class DialogInfo {
        public String title;
        public String content;
        public String buttonText;
        public ConfirmCallback callback;
    }

    private final DialogInfo info;

    /**
     * Set only by the button, and read in onDismiss so a button click does not also report cancel.
     */
    private boolean confirmed;

    public NoticeDialog(Activity activity, DialogInfo info) {
        super(activity);
        this.info = info;

        // 16dp converted to pixels for this screen, reused for the outer padding and the gap above
        // and below the body text.
        int padding = PackageInfoUtils.dip2px(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xFFFFFFFF);

        TextView title = new TextView(activity);
        title.setText(info.title);
        title.setTextSize(18);
        title.setTextColor(0xFF222222);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView content = new TextView(activity);
        content.setText(info.content);
        content.setTextColor(0xFF444444);
        content.setPadding(0, padding, 0, padding);
        root.addView(content);

        Button button = new Button(activity);
        button.setText(info.buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so the dismiss listener, whenever it runs, sees the click and
                // skips onCancel.
                confirmed = true;
                dismiss();
                if (NoticeDialog.this.info.callback != null) {
                    NoticeDialog.this.info.callback.onConfirm();
                }
            }
        });
        root.addView(button);
        setContentView(root);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal not caused by the button arrives here with confirmed false and
                // reports cancel.
                if (!confirmed && NoticeDialog.this.info.callback != null) {
                    NoticeDialog.this.info.callback.onCancel();
                }
            }
        });
    }
}
