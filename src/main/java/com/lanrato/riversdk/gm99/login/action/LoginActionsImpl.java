/*
 * Implements LoginPresenter as a thin adapter. Account actions go to the GM99LoginManagerImpl
 * singleton, and the password-recovery, privacy and terms pages go to WebViewLauncher. Only
 * onActivityResult does lifecycle work, by passing the result on to the manager.
 */
package com.lanrato.riversdk.gm99.login.action;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.presenter.LoginPresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManagerImpl;
import com.lanrato.riversdk.gm99.server.WebViewLauncher;

public class LoginActionsImpl implements LoginPresenter {

    @Override
    public void register(Activity activity, String userName, String pwd, ResultCallback callback) {
        GM99LoginManagerImpl.getInstance().register(activity, userName, pwd, callback);
    }

    @Override
    public void login(Activity activity, UserType userType, String userName, String userPwd, ResultCallback callback) {
        // isNeedNotice is passed as false, so a failed login or network error goes back through
        // the callback instead of showing a toast and reopening the login screen.
        GM99LoginManagerImpl.getInstance().loginWithType(activity, false, userType, userName, userPwd, callback);
    }

    @Override
    public void findPassword(Activity activity) {
        // The page is chosen by the FIND_PWD web type rather than by a URL, and no extra data is
        // passed.
        WebViewLauncher.openWebViewPage(activity, WebViewUtil.WebType.FIND_PWD, null);
    }

    @Override
    public void showPrivacyPolicy(Activity activity) {
        // Static links open in the SDK web view, not an external browser.
        WebViewLauncher.startWebViewActivity(activity, "https://service.example/about/privacypolicy.html");
    }

    @Override
    public void showTermsOfUse(Activity activity) {
        WebViewLauncher.startWebViewActivity(activity, "https://support.example/About/termsofuse");
    }

    @Override
    public void closeActivity(Activity activity) {
        // The null and isFinishing checks stop finish() from running on a missing activity or one
        // that is already closing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * These lifecycle hooks are empty on purpose; the manager keeps no per-activity state for
     * them.
     */
    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {}

    @Override
    public void onDestroy(Activity activity) {}

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the manager, so flows such as third-party login can
        // finish their handling.
        GM99LoginManagerImpl.getInstance().handleActivityResult(activity, requestCode, resultCode , data);
    }
}
