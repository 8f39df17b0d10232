/*
 * Full-width message bar at the bottom of the screen that closes itself two seconds after show.
 * show posts a delayed dismiss on a main-looper handler. The dismiss listener runs however the bar
 * was dismissed: it clears the handler's pending work and then calls the hide listener, so the
 * listener fires once per dismissal.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 底部短暂显示的提示条，消失后通知OnHideListener
 */
public class SnackBar extends BaseDialog {

    /**
     * Milliseconds between show and the automatic dismiss.
     */
    private static final long SHOW_DURATION = 2000;

    public interface OnHideListener {
        void onHide();
    }

    private OnHideListener onHideListener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SnackBar(Activity activity, String msg) {
        super(activity);
        TextView textView = new TextView(activity);
        textView.setText(msg);
        textView.setTextColor(Color.WHITE);
        // ARGB value whose high byte makes the dark grey slightly see-through.
        textView.setBackgroundColor(0xE0323232);
        // 16 dp converted to pixels; at a density of 2.0 this gives 32 px on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        setContentView(textView);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops the pending auto-dismiss, so a manual dismiss leaves no runnable behind to
                // act on a later show.
                handler.removeCallbacksAndMessages(null);
                if (onHideListener != null) {
                    onHideListener.onHide();
                }
            }
        });
    }

    /**
     * May be set after show, because the listener is read only when the bar is dismissed.
     */
    public void setOnhideListener(OnHideListener listener) {
        this.onHideListener = listener;
    }

    @Override
    public void show() {
        super.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards against a bar that is no longer showing, although onDismiss normally
                // removes this runnable first.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_DURATION);
    }
}
