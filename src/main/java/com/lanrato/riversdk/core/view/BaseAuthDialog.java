/*
 * Base for login-flow dialogs that keeps the context and the login presenter for subclasses.
 * initView is the hook a subclass fills, and every listener and text-watcher method is an empty
 * default to override as needed.
 */
package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanrato.riversdk.core.login.presenter.LoginPresenter;

/**
 * 登录相关弹窗（注册等）的基类，构造时即初始化视图
 */
public abstract class BaseAuthDialog extends BaseDialog implements View.OnClickListener, TextWatcher {

    protected Context context;

    protected LoginPresenter presenter;

    public BaseAuthDialog(Context context, LoginPresenter presenter) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        // initView runs inside the constructor, before subclass field initializers, so it may rely
        // only on context, presenter and what the superclass set up.
        initView();
    }

    public abstract void initView();

    @Override
    public void onClick(View v) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
