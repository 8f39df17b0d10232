package com.lanrato.riversdk.core.jsbridge;

import android.app.Activity;

/**
 * Base of the platform presenters that carry out what web pages ask for.
 */
public class JsPresenter {

    /**
     * Replies to the page: callbackMethod is the page's JS function, resultJson its argument.
     */
    public interface Callback {
        void onFinished(String callbackMethod, String resultJson);
    }

    public JsPresenter() {
    }

    /**
     * 关闭网页界面
     */
    public void closeWebView(Activity activity) {
        // Skips an activity that is already finishing, so repeated close requests do not finish it
        // twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
