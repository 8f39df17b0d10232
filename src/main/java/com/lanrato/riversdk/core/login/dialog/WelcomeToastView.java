/*
 * Shows a short toast at the top centre of the screen, using a custom view inflated from a layout
 * named at construction that displays the account name.
 */
package com.lanrato.riversdk.core.login.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * 登录成功的欢迎提示。以Toast显示，登录页面关闭后仍可见
 */
public class WelcomeToastView {

    private final Context context;
    private final String layoutName;
    private final String textViewIdName;

    public WelcomeToastView(Activity activity, String layoutName, String textViewIdName) {
        // Only the application context is kept, so the object holds no reference to the Activity.
        this.context = activity.getApplicationContext();
        this.layoutName = layoutName;
        this.textViewIdName = textViewIdName;
    }

    public void show(String accountName) {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, layoutName), null);
        // The layout must contain a TextView with this id. Both the layout and the id are looked
        // up by name each time show runs.
        TextView tvAccount = (TextView) view.findViewById(ResourceUtils.getResourceId(context, textViewIdName));
        tvAccount.setText(accountName);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
