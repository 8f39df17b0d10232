/*
 * Adds the login page's user actions to the lifecycle callbacks inherited from ActivityPresenter,
 * so one object both follows the page's lifecycle and serves its buttons.
 */
package com.lanrato.riversdk.core.login.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.presenter.ActivityPresenter;

import java.util.Map;

/**
 * 登录页面的操作
 */
public interface LoginPresenter extends ActivityPresenter {

    /**
     * Register and login report their result through a ResultCallback carrying a String-to-String
     * map.
     */
    void register(Activity activity, String userName, String pwd, ResultCallback<Map<String, String>> callback);

    void login(Activity activity, UserType userType, String userName, String userPwd, ResultCallback<Map<String, String>> callback);

    void findPassword(Activity activity);

    void showPrivacyPolicy(Activity activity);

    void showTermsOfUse(Activity activity);

    void closeActivity(Activity activity);
}
