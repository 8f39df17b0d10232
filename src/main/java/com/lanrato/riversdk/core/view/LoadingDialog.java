package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while a request with the loading flag runs. HttpRequestManager shows it
 * with showDialog and closes it through IdUtils.dismissDialog when the answer arrives.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back and outside touches cannot close it; only an explicit dismiss does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        // Skips a second show when several requests overlap.
        if (!isShowing()) {
            show();
        }
    }
}
