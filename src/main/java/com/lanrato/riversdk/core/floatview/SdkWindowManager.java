/*
 * Wraps the system window service for the float view's overlay windows. hasFloatPermission and
 * requestPermission check for the draw-over-apps permission and open its settings page, and
 * showPermissionDialog asks the user first. createLayoutParams makes the params that addView,
 * updateViewLayout and removeView then take. Each window call catches and logs its own failure, so
 * callers get no exception and no result.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ConfirmCallback;

/**
 * Overlay windows of the float view: permission, layout params and adding, moving and removing
 * the windows. x and y of the params are offsets from the top-left corner.
 */
public class SdkWindowManager {
    public static final String TAG = "SdkWindowManager";

    /**
     * Taken from the context given to the constructor; every add, update and remove goes through
     * this one instance.
     */
    private final WindowManager windowManager;

    public SdkWindowManager(Context appContext) {
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean hasFloatPermission(Context context) {
        // Below Android 6.0 (API 23) the overlay permission is granted at install, so no runtime
        // check exists or is needed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system page where the user allows drawing over other apps.
     */
    public void requestPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The "package:" URI opens the settings page for this app directly instead of the list of
        // all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is required when the context is not an activity, for example the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // A failure to start the page, for example when no activity handles the action, is
            // only logged; the caller is not told.
            LogHelper.e(TAG, "requestPermission error:" + e);
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of its two buttons and the
     * callback gets exactly one of onCancel or onConfirm; callback must not be null.
     */
    public void showPermissionDialog(Activity activity, String message, String cancelText, String confirmText, final ConfirmCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .show();
    }

    @SuppressWarnings("deprecation")
    public WindowManager.LayoutParams createLayoutParams(int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from Android 8.0 on; TYPE_PHONE, deprecated there,
        // is used below it, hence the suppression.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // NOT_FOCUSABLE leaves key input to the app window underneath; LAYOUT_NO_LIMITS lets the
        // window reach past the screen edges, as when the logo clings half hidden.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // TRANSLUCENT keeps transparent pixels of the views see-through.
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = width;
        params.height = height;
        return params;
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        try {
            // Failures such as a missing permission or a view that is already added are only
            // logged, and the view is then not shown.
            windowManager.addView(view, params);
        } catch (Exception e) {
            LogHelper.e(TAG, "addView error:" + e);
        }
    }

    /**
     * Ignored for a view that is not in a window.
     */
    public void updateViewLayout(View view, WindowManager.LayoutParams params) {
        // getParent stays null until addView has attached the view, so it tests whether the view
        // is in a window.
        if (view == null || view.getParent() == null) {
            return;
        }
        try {
            windowManager.updateViewLayout(view, params);
        } catch (Exception e) {
            LogHelper.e(TAG, "updateViewLayout error:" + e);
        }
    }

    public void removeView(View view) {
        // The same check makes removing a view twice, or before it was added, do nothing.
        if (view == null || view.getParent() == null) {
            return;
        }
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            LogHelper.e(TAG, "removeView error:" + e);
        }
    }
}
