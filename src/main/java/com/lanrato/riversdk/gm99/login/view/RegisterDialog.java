/*
 * Registration dialog opened from the login screen: three text fields, an agreement toggle, links
 * to the terms and privacy pages, and a remember-credentials toggle. The register button stays
 * disabled until all three fields hold non-blank text; submitting then needs the agreement toggle
 * on and matching passwords before the presenter's register call. Results flow back two ways:
 * success goes to the registered LOGIN SDK callback and then the FinishCallback with code 1, while
 * each remember toggle reports code 0 with an "isRecord" boolean. Failures show a snack bar and
 * show the dialog again when it hides.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.FinishCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.presenter.LoginPresenter;
import com.lanrato.riversdk.core.view.BaseAuthDialog;
import com.lanrato.riversdk.core.view.SnackBar;

import java.util.Map;

public class RegisterDialog extends BaseAuthDialog {

    //回调事件
    private FinishCallback resultListener;

    private EditText accountInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private ImageView agreeIcon;
    private TextView serviceLink;
    private TextView privacyLink;
    private Button registerButton;
    private ImageView recordIcon;
    private TextView recordInfo;

    /**
     * Starts as accepted, matching the agree icon selected in bindViews; submitting while it is
     * false only shows a toast.
     */
    private boolean agreed = true;
    /**
     * Overwritten by show(boolean) before display; toggles change it while the dialog is open.
     */
    private boolean rememberAccount = true;

    public RegisterDialog(Context activity, LoginPresenter presenter, FinishCallback resultListener) {
        super(activity, presenter);
        this.resultListener = resultListener;
    }

    @Override
    public void initView() {
        // Inflated without a parent; context and presenter come from the base dialog.
        View rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_register"), null);
        bindViews(rootView);
        setContentView(rootView);
        getWindow().setWindowAnimations(ResourceUtils.getStyleId(context, "a1_register_dialog_anim"));
    }

    /**
     * 绑定视图组件
     *
     * @param rootView 注册整体
     */
    private void bindViews(View rootView) {
        accountInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "etRegisterAccount"));
        passwordInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "etRegisterPassword"));
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTypeface(Typeface.DEFAULT);
        confirmInput = (EditText) rootView.findViewById(ResourceUtils.getResourceId(context, "etConfirmPassword"));
        confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmInput.setTypeface(Typeface.DEFAULT);

        agreeIcon = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(context, "ivAgree"));
        serviceLink = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "tvService"));
        privacyLink = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "tvPrivacy"));

        registerButton = (Button) rootView.findViewById(ResourceUtils.getResourceId(context, "btnRegister"));

        recordIcon = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(context, "ivRecord"));
        recordInfo = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context, "tvRecordInfo"));

        // Initial state: agreement selected, register button disabled and grey until
        // afterTextChanged sees all three fields filled.
        agreeIcon.setSelected(true);
        registerButton.setEnabled(false);
        registerButton.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "a1_gray")));

        // This dialog is the TextWatcher for all three fields.
        accountInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        confirmInput.addTextChangedListener(this);

        agreeIcon.setOnClickListener(this);
        serviceLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        recordInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The terms, privacy and submit branches cast the context to Activity, so this dialog must
        // be built with an Activity.
        if (view.equals(agreeIcon)) {
            //同意协议
            agreed = !agreed;
            agreeIcon.setSelected(agreed);
        } else if (view.equals(serviceLink)) {
            //服务协议
            presenter.showTermsOfUse((Activity) context);
        } else if (view.equals(privacyLink)) {
            //隐私条款
            presenter.showPrivacyPolicy((Activity) context);
        } else if (view.equals(registerButton)) {
            //提交注册
            submitRegister((Activity) context);
        } else if (view.equals(recordIcon) || view.equals(recordInfo)) {
            // Each toggle is reported at once with code 0, so the login screen persists the new
            // flag even if registration is never submitted.
            rememberAccount = !rememberAccount;
            recordIcon.setSelected(rememberAccount);

            if (resultListener != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRecord", rememberAccount);
                resultListener.onFinished(0, bundle);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String confirm = confirmInput.getText().toString().trim();

        // Fields are trimmed, so a field of only spaces keeps the button grey and disabled:
        // account ann, password x1 and a confirm of one space give a disabled button.
        if (StringUtils.isNotEmpty(account)
                && StringUtils.isNotEmpty(password)
                && StringUtils.isNotEmpty(confirm)) {

            registerButton.setEnabled(true);
            registerButton.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "a1_orange")));
        } else {
            registerButton.setEnabled(false);
            registerButton.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "a1_gray")));
        }
    }

    public void show(boolean isRememberAccount) {
        // Syncs the remember icon to the caller's flag before showing, since the field keeps its
        // value from earlier shows.
        rememberAccount = isRememberAccount;
        recordIcon.setSelected(rememberAccount);
        super.show();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden only when one of the inputs has focus; each input's window token
        // is used, and focus is cleared from all three before the real dismiss.
        if (accountInput.hasFocus() || passwordInput.hasFocus() || confirmInput.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(confirmInput.getWindowToken(), 0);

            accountInput.clearFocus();
            passwordInput.clearFocus();
            confirmInput.clearFocus();
        }
        super.dismiss();
    }

    /**
     * 提交注册信息
     */
    private void submitRegister(final Activity activity) {
        // Checks run in order: agreement, then each field non-blank with a silent return, then
        // password equality.
        if (agreed) {
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String confirm = confirmInput.getText().toString().trim();
            if (StringUtils.isEmpty(account)) {
                return;
            }

            if (StringUtils.isEmpty(password)) {
                return;
            }

            if (StringUtils.isEmpty(confirm)) {
                return;
            }

            // Compared after trimming, so "abc " and "abc" count as matching; a mismatch focuses
            // the confirm field and shows a toast.
            if (!StringUtils.isEqual(password, confirm)) {
                confirmInput.requestFocus();
                ToastUtil.toastByResName(activity, "a1_sdk_error_cpasswd");
                return;
            }

            presenter.register(activity, account, password, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int statusCode, Map<String, String> result) {
                    // On success the LOGIN callback is notified first, then the dialog closes,
                    // then code 1 lets the login screen show its welcome toast and close the
                    // activity.
                    SDKCallback sdkCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                    sdkCallback.onResult(statusCode,result);
                    dismiss();
                    resultListener.onFinished(1, null);
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    // Failure and error are handled alike; the error text goes to a snack bar.
                    showSnackBar(activity, error);
                }

                @Override
                public void onError(int statusCode, String error) {
                    showSnackBar(activity, error);
                }
            });

        } else {
            ToastUtil.toastByResName(activity, "a1_dialog_agreement_text");
        }
    }


    /**
     * 显示提示框
     *
     * @param msg 提示信息
     */
    public void showSnackBar(final Activity activity, String msg) {

        final SnackBar snackBar = new SnackBar(activity, msg);
        snackBar.setOnhideListener(new SnackBar.OnHideListener() {
            @Override
            public void onHide() {
                // On hide this calls the inherited no-argument show(), not show(boolean), so the
                // dialog comes back with its fields, toggles and remember icon as they were.
                show();
            }
        });
        snackBar.show();
    }

}
