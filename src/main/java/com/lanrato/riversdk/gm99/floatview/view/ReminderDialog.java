/*
 * Shows a reminder dialog with confirm and cancel buttons, built from an inflated layout, and
 * reports the user's choice through an optional ConfirmCallback.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Description: 悬浮球提醒对话框
 */

public class ReminderDialog extends BaseDialog {
	private Context context;
	private Button confirmButton;
	private Button cancelButton;
	private ConfirmCallback listener;
	
	public ReminderDialog(Context ctx, ConfirmCallback listener) {
		super(ctx);
		context = ctx;
		this.listener = listener;

		initViews();
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		View alertDialogView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"a1_sdk_floatview_remind_dialog"), null);
        setContentView(alertDialogView);
        
		confirmButton = (Button) alertDialogView.findViewById(ResourceUtils.getResourceId(context,"btn_comfirm"));
		// The confirm button gets a background built from a normal and a pressed drawable; the
		// cancel button keeps the layout's own background.
		confirmButton.setBackgroundDrawable(ResourceUtils.addStateDrawable(context,"a1_sdk_floatview_bt","a1_sdk_floatview_bt_press"));
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons dismiss first and then call the callback, so the dialog is already
				// closing when onConfirm or onCancel runs. With a null callback the buttons only
				// dismiss.
				dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		
		cancelButton = (Button) alertDialogView.findViewById(ResourceUtils.getResourceId(context,"btn_dismiss"));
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
}
