/*
 * Resupply prompt whose layout is built in show from resource IDs recorded by the chained setters,
 * so the setters must be called before show. A confirm button always appears; a second button
 * appears only for a positive text resource ID. Any click dismisses the dialog and then calls
 * onConfirm or onCancel, depending on which button was pressed.
 */
package com.lanrato.riversdk.core.resupply.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 补单提示框：一段提示文字，一个确认按钮和可选的第二个按钮
 */
public class ResupplyDialog extends BaseDialog implements View.OnClickListener {

    private final Activity activity;
    /**
     * -1 means unset; show treats any ID that is not positive as no text.
     */
    private int contentResId = -1;
    private int confirmTextResId = -1;
    private int cancelTextResId = -1;
    private ConfirmCallback callback;
    private Button confirmButton;
    private Button cancelButton;

    public ResupplyDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * One flag controls both back-press and outside-touch cancellation; closing this way does not
     * pass through onClick.
     */
    public ResupplyDialog setCanceled(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public ResupplyDialog setContent(int contentResId) {
        this.contentResId = contentResId;
        return this;
    }

    /**
     * @param cancelTextResId 第二个按钮的文字，-1表示没有第二个按钮
     */
    public ResupplyDialog setClickListener(int confirmTextResId, int cancelTextResId, ConfirmCallback callback) {
        this.confirmTextResId = confirmTextResId;
        this.cancelTextResId = cancelTextResId;
        this.callback = callback;
        return this;
    }

    @Override
    public void show() {
        // Views are rebuilt on every show, so each call picks up the latest setter values and
        // replaces the button references that onClick compares against.
        int padding = dp(16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        TextView content = new TextView(activity);
        content.setTextColor(Color.DKGRAY);
        content.setTextSize(16);
        if (contentResId > 0) {
            content.setText(contentResId);
        }
        root.addView(content);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, padding, 0, 0);
        // The second button is added first to the end-aligned row, so it sits to the left of the
        // confirm button.
        if (cancelTextResId > 0) {
            cancelButton = new Button(activity);
            // The standard dialog button IDs give the two buttons distinct IDs, but onClick
            // compares view references, not IDs.
            cancelButton.setId(android.R.id.button2);
            cancelButton.setText(cancelTextResId);
            cancelButton.setOnClickListener(this);
            buttons.addView(cancelButton);
        }
        confirmButton = new Button(activity);
        confirmButton.setId(android.R.id.button1);
        if (confirmTextResId > 0) {
            confirmButton.setText(confirmTextResId);
        }
        confirmButton.setOnClickListener(this);
        buttons.addView(confirmButton);
        root.addView(buttons);

        setContentView(root);
        super.show();
    }

    @Override
    public void onClick(View view) {
        // Dismisses before calling back, so a null callback still closes the dialog, and the
        // callback runs with the dialog already closing.
        dismiss();
        if (callback == null) {
            return;
        }
        if (view == confirmButton) {
            callback.onConfirm();
        } else if (view == cancelButton) {
            callback.onCancel();
        }
    }

    private int dp(int value) {
        // Rounds dp to the nearest pixel: 16dp at density 2.75 gives 44.5, truncated to 44, while
        // 5dp at 1.5 gives 7.5 + 0.5 = 8.
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
