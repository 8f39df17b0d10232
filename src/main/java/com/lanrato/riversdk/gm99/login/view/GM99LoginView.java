/*
 * Builds the login screen as a view hosted by an activity and sends each control to the login
 * presenter: account and password login, Facebook and guest login, password recovery, registration
 * through RegisterDialog, and closing. Construction runs in a fixed order: the layout and
 * listeners are bound, saved credentials are prefilled when the remember flag is on, the stored
 * account list decides whether the picker icon shows, and the privacy dialog may appear last. Each
 * presenter login call reports back through this class's ResultCallback methods, which show a
 * welcome toast and pass success to the registered LOGIN SDK callback, or toast and may show an
 * error dialog on failure. The remember flag and saved credentials live in LoginDao and are kept
 * in step with the checkbox here and in the register dialog.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.callback.CallbackProxy;
import com.lanrato.riversdk.core.callback.FinishCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.helper.LogSwitcher;
import com.lanrato.riversdk.core.login.dialog.WelcomeToastView;
import com.lanrato.riversdk.core.login.model.AccountInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.LocaleUtils;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.gm99.login.account.AccountListAdapter;
import com.lanrato.riversdk.gm99.login.action.LoginActionsImpl;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GM99LoginView extends IView implements AdapterView.OnItemClickListener, ResultCallback<Map<String, String>> {

    public static final String TAG = "GM99LoginView";

    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnOpenRegister;
    private ImageView ivFB;
    private ImageView ivGoogle;
    private ImageView ivDirect;
    private ImageView ivClose;
    private ImageView ivLogo;
    private ImageView ivQuestion;
    private ImageView ivAccountList;
    private ImageView ivRecord;
    private TextView tvRecordInfo;

    private ArrayList<AccountInfo> accountList;
    private PopupWindow accountListPopup;

    /**
     * Mirrors whether the account popup is open; it is recomputed from the popup itself on each
     * tap of the list icon, so it may go stale between taps without harm.
     */
    private boolean isAccountListShowing = false;
    /**
     * Counts logo taps toward the test-mode switch; it resets to 0 on the sixth tap, so taps 6,
     * 12, 18 and so on each trigger the switch.
     */
    private int clickLogoTime = 0;

    /**
     * Current remember-credentials choice; reloaded from LoginDao in initView and written back
     * whenever it is toggled here or in the register dialog.
     */
    private boolean isRecord = true;

    private LoginDao loginDao;

    private LoginActionsImpl presenter;
    private RegisterDialog registerDialog;

    /**
     * When true the close button is hidden; read from the IS_CLOSE key of the saved-state bundle
     * before the views are built.
     */
    private boolean mIsClose = false;

    public GM99LoginView(Activity activity) {
        super(activity);
        init(null);

    }

    public GM99LoginView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        init(bundle);
    }

    /**
     * Order matters: the presenter and DAO must exist before initView reads saved credentials, and
     * initLocalData hides ivAccountList, which initView must have bound first. A null bundle, as
     * from the one-argument constructor, leaves mIsClose false.
     */
    private void init(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("IS_CLOSE")) {
                mIsClose = savedInstanceState.getBoolean("IS_CLOSE");
            }
        }
        presenter = new LoginActionsImpl();
        loginDao = LoginDao.getInstance();
        initView();
        initLocalData();
        // Runs after the view is built; declining the dialog closes the activity through the
        // presenter.
        showPrivacyDialog(mActivity);
    }

    private void initView() {
        // Inflates the login layout with this view as the root, so the findViewById calls below
        // search this view's own tree.
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "a1_sdk_activity_login"), this);

        etAccount = (EditText) findViewById(ResourceUtils.getResourceId(mActivity, "etAccount"));
        etPassword = (EditText) findViewById(ResourceUtils.getResourceId(mActivity, "etPassword"));
        // Masking is set in code, and the typeface is reset to default because a password input
        // type otherwise switches the field to a monospace font.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setTypeface(Typeface.DEFAULT);
        btnLogin = (Button) findViewById(ResourceUtils.getResourceId(mActivity, "btnLogin"));
        btnOpenRegister = (Button) findViewById(ResourceUtils.getResourceId(mActivity, "btnOpenRegister"));
        ivClose = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivClose"));
        ivAccountList = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivAccountList"));
        ivQuestion = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivQuestion"));
        ivFB = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivFB"));
        ivGoogle = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivGoogle"));
        ivDirect = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivDirect"));
        ivLogo = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "iv_sdk_logo"));

        ivRecord = (ImageView) findViewById(ResourceUtils.getResourceId(mActivity, "ivRecord"));
        tvRecordInfo = (TextView) findViewById(ResourceUtils.getResourceId(mActivity, "tvRecordInfo"));

        // This view is the TextWatcher for both fields, so every edit goes through
        // afterTextChanged to re-evaluate the login button.
        etAccount.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);

        btnLogin.setOnClickListener(this);
        btnOpenRegister.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivAccountList.setOnClickListener(this);
        ivQuestion.setOnClickListener(this);
        ivFB.setOnClickListener(this);
        ivGoogle.setOnClickListener(this);
        ivDirect.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        tvRecordInfo.setOnClickListener(this);

        // Long press turns on debug logging for this process and persists that choice through
        // LogSwitcher; returning true consumes the event, so a long press is not also counted as a
        // click toward the test-mode tap counter.
        ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogHelper.setDebugable(true);
                new LogSwitcher().setEnabled(mActivity, true);
                LogHelper.d(TAG, "成功开启log！");
                return true;
            }
        });

        if (mIsClose) {
            ivClose.setVisibility(View.INVISIBLE);
        }

        //记住密码人
        isRecord = loginDao.isRecordUserInfo(mActivity.getApplicationContext());

        ivRecord.setSelected(isRecord);

        // The button starts enabled only when remembering is on and both a saved account and a
        // saved password are non-empty; a saved account with an empty password leaves both fields
        // blank and the button disabled.
        boolean state = false;
        if (isRecord) {
            String account = loginDao.getSavedAccount(mActivity.getApplicationContext());
            String password = loginDao.getSavedPassword(mActivity.getApplicationContext());

            if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password)) {
                etAccount.setText(account);
                etPassword.setText(password);
                state = true;
            }
        }

        updateLoginBtnState(state);

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        //移除EditText事件
        etAccount.removeTextChangedListener(this);
        // The watchers were added in initView; removing them stops later edits from calling back
        // into a destroyed view.
        etPassword.removeTextChangedListener(this);
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the presenter unfiltered, whatever its request code.
        presenter.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 设置close按钮的状态
     *
     * @param hiddenClose
     */
    public void setCloseStatus(boolean hiddenClose) {
        // Only hides; passing false never makes a hidden close button visible again.
        if (hiddenClose && ivClose != null) {
            ivClose.setVisibility(View.INVISIBLE);
        }
    }

    private void showAccountList() {
        // The popup is built lazily on the first tap, so its width is taken from the account row
        // as laid out at that moment.
        if (accountListPopup == null) {
            initPopWindow();
        }
        // a pick or a tap outside closes the list without coming here
        isAccountListShowing = accountListPopup.isShowing();

        if (!isAccountListShowing) {
            // Anchored under the ivAccount view, shifted 30 pixels down.
            accountListPopup.showAsDropDown(findViewById(ResourceUtils.getResourceId(mActivity, "ivAccount")), 0, 30);
        } else {
            accountListPopup.dismiss();
        }

        // Flips to match the action just taken: open if it was closed, closed if it was open.
        isAccountListShowing = !isAccountListShowing;
    }

    private void initPopWindow() {
        // 初始化一个PopupWindow
        int width = ((View) etAccount.getParent()).getWidth();
        // Fixed height of 300 pixels whatever the number of accounts; longer lists scroll inside
        // the ListView.
        int height = 300;
        // Created focusable so it takes input; the etAccount passed as content here is replaced by
        // setContentView below, and the background set at the end lets touches outside close it.
        accountListPopup = new PopupWindow(etAccount, width, height, true);

        // 初始化显示列表的LayoutView
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View contentView = inflater.inflate(ResourceUtils.getLayoutId(mActivity, "a1_sdk_pop_account_list"), null);

        ListView lvList = (ListView) contentView.findViewById(ResourceUtils.getResourceId(mActivity, "lvAccountList"));
        // The adapter works over the same accountList instance that onItemClick indexes into, so
        // row positions line up with this field.
        AccountListAdapter adapter = new AccountListAdapter(mActivity, accountList, new AccountListAdapter.AccountActionListener() {
            @Override
            public void delete(int position) {
                // Removes the stored entry keyed by the account name of this row.
                loginDao.removeAccount(mActivity, accountList.get(position).getAccount());
            }

            @Override
            public void empty() {
                // Clearing the list also wipes both fields, hides the picker icon and blanks the
                // remembered credentials, so the next build of this view prefills nothing.
                etAccount.setText("");
                etPassword.setText("");
                ivAccountList.setVisibility(View.GONE);

                //清空记住的用户
                loginDao.setSavedAccount(mActivity.getApplicationContext(), "");
                loginDao.setSavedPassword(mActivity.getApplicationContext(), "");
                accountListPopup.dismiss();
            }
        });
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(this);

        accountListPopup.setContentView(contentView);
        accountListPopup.setTouchable(true);
        accountListPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initLocalData() {
        accountList = loginDao.getAccountList(mActivity.getApplicationContext());
        // The picker icon shows only with two or more stored accounts; a null list or a list of
        // size 0 or 1 hides it.
        if (accountList == null || accountList.size() < 2)
            ivAccountList.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both values are trimmed, so whitespace-only input counts as empty: account bob with a
        // password of three spaces keeps the button disabled.
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password)) {
            updateLoginBtnState(true);
        } else {
            updateLoginBtnState(false);
        }
    }

    /**
     * 更新OK按钮的状态
     *
     * @param btnState
     */
    private void updateLoginBtnState(boolean btnState) {
        // The disabled state is dimmed to 30% opacity as well as made unclickable.
        if (btnState) {
            btnLogin.setEnabled(true);
            btnLogin.setAlpha(1.0f);
        } else {
            btnLogin.setAlpha(0.3f);
            btnLogin.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by equality against the bound views; a click from any other view
        // falls through every branch and does nothing.
        if (v.equals(btnLogin)) {
            // 账号登录
            LogHelper.i(TAG, "NORMAL LOGIN");
            // Trimmed the same way afterTextChanged checked them; this view is passed as the
            // callback, so the outcome arrives in onSuccess, onFailure or onError.
            String account = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            presenter.login(mActivity, UserType.NORMAL_TYPE, account, password, this);

        } else if (v.equals(btnOpenRegister)) {
            // 注册
            LogHelper.i(TAG, "REGISTER");
            showRegisterDialog();
        } else if (v.equals(ivFB)) {
            // Facebook
            LogHelper.i(TAG, "FACEBOOK LOGIN");
            // Third-party and guest logins pass null credentials and the same callback.
            presenter.login(mActivity, UserType.FACEBOOK_TYPE, null, null, this);
        } else if (v.equals(ivGoogle)) {
            // GOOGLE
            LogHelper.i(TAG, "GOOGLE LOGIN");
        } else if (v.equals(ivDirect)) {
            // 游客登录
            LogHelper.i(TAG, "ANYNOMOUS LOGIN");
            presenter.login(mActivity, UserType.ANYNOMOUS_TYPE, null, null, this);
        } else if (v.equals(ivClose)) {
            //关闭
            LogHelper.i(TAG, "close activity[" + mActivity + "]");
            presenter.closeActivity(mActivity);
        } else if (v.equals(ivAccountList)) {
            showAccountList();
        } else if (v.equals(ivQuestion)) {
            //忘记密码
            LogHelper.i(TAG, "FORGET PASSWORD");
            presenter.findPassword(mActivity);
        } else if (v.equals(ivRecord) || v.equals(tvRecordInfo)) {
            //记住账号密码
            LogHelper.i(TAG, "REMEMBER ACCOUNT PASSWORD");
            // Toggling off clears the stored account and password at once; toggling on writes only
            // the flag.
            isRecord = !isRecord;
            ivRecord.setSelected(isRecord);

            loginDao.setRecordUserInfo(mActivity.getApplicationContext(), isRecord);

            if (!isRecord) {
                loginDao.setSavedAccount(mActivity.getApplicationContext(), "");
                loginDao.setSavedPassword(mActivity.getApplicationContext(), "");
            }
        } else if (v.equals(ivLogo)) {
            LogHelper.i(TAG, "LOGO");
            clickLogoTime++;
            // Every sixth tap switches the locale utilities into test mode with the value "1" and
            // restarts the count.
            if (clickLogoTime == 6) {
                LocaleUtils.setTestMode(mActivity, "1");
                clickLogoTime = 0;
            }
        }
    }

    @Override
    public void onSuccess(int code, Map<String, String> result) {
        // 所有登录方式统一处理
        showWelcomeToast(mActivity);
        // The LOGIN callback is looked up from the shared instance on each call and cast to
        // SDKCallback; the code and result map are passed on unchanged.
        SDKCallback sdkCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        sdkCallback.onResult(code, result);

        // The welcome toast is started before the activity is closed.
        presenter.closeActivity(mActivity);


    }

    @Override
    public void onFailure(int statusCode, String error) {
        // An empty error message skips both the toast and the error dialog.
        if (StringUtils.isNotEmpty(error)) {
            ToastUtil.toastByData(mActivity, error);
            SDKCallback sdkCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            // The error dialog appears only when the registered LOGIN callback is a CallbackProxy;
            // it is given this activity, then the message under the "msg" key.
            if (sdkCallback instanceof CallbackProxy) {
                Map<String, String> data = new HashMap<>();
                data.put("msg", error);
                CallbackProxy callbackProxy = (CallbackProxy) sdkCallback;
                callbackProxy.setActivity(mActivity);
                callbackProxy.showErrorDialog(mActivity, statusCode, data);
            }

        }
    }

    @Override
    public void onError(int code, String error) {
        // Handled like onFailure: a toast, then a proxy error dialog with the message under "msg".
        if (StringUtils.isNotEmpty(error)) {
            ToastUtil.toastByData(mActivity, error);
            SDKCallback sdkCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            if (sdkCallback instanceof CallbackProxy) {
                Map<String, String> data = new HashMap<>();
                data.put("msg", error);
                CallbackProxy callbackProxy = (CallbackProxy) sdkCallback;
                callbackProxy.setActivity(mActivity);
                callbackProxy.showErrorDialog(mActivity, code, data);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes accountList by row position; setting both fields fires afterTextChanged, which
        // enables the login button when both are non-empty.
        accountListPopup.dismiss();
        AccountInfo accountInfo = accountList.get(position);

        etAccount.setText(accountInfo.getAccount());
        etPassword.setText(accountInfo.getPassword());

    }

    /**
     * 显示注册弹窗
     */
    private void showRegisterDialog() {
        // A new dialog is built on every open. Code 0 carries the dialog's remember toggle under
        // "isRecord" (true if absent) and persists it; code 1 means registration finished, so the
        // welcome toast shows and the activity closes; other codes are ignored.
        registerDialog = new RegisterDialog(mActivity, presenter,
                new FinishCallback() {
                    @Override
                    public void onFinished(int resultCode, Bundle data) {
                        if (resultCode == 0) {
                            isRecord = data.getBoolean("isRecord", true);
                            ivRecord.setSelected(isRecord);
                            loginDao.setRecordUserInfo(mActivity, isRecord);
                        } else if (resultCode == 1) {
                            showWelcomeToast(mActivity);
                            presenter.closeActivity(mActivity);
                        }
                    }
                });
        // The dialog starts from the persisted remember flag read from LoginDao.
        registerDialog.show(loginDao.isRecordUserInfo(mActivity));
    }


    /**
     * 显示提示弹窗
     */
    private void showPrivacyDialog(final Activity activity) {
        boolean isShowPrivacy = loginDao.isShowPrivacy(activity);
        boolean isAgreePrivacy = loginDao.isAgreePrivacy(activity);

        LogHelper.d(TAG, "showPrivacy isShowPrivacy=" + isShowPrivacy + " isAgreePrivacy=" + isAgreePrivacy);
        // Shown only while the show flag is on and agreement is not yet stored; agreeing persists
        // it so later builds skip the dialog, while cancelling stores nothing and closes the
        // activity, so the prompt returns next time.
        if (isShowPrivacy && !isAgreePrivacy) {
            String url = "https://service.portal.example/about/privacypolicy.html";

            final PrivacyDialog privacyDialog = new PrivacyDialog(activity, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    loginDao.setAgreePrivacy(activity, true);
                }

                @Override
                public void onCancel() {
                    presenter.closeActivity(activity);
                }
            });

            privacyDialog.show(url);
        }
    }

    private void showWelcomeToast(Activity activity) {
        WelcomeToastView welcomeToastView = new WelcomeToastView(activity, "a1_sdk_dialog_welcome", "tvAccount");
        // Each occurrence of the text MVFN in the account name is replaced with GUEST before
        // display; the name is read from the shared UserInformation, so the login that just
        // finished must already have set it.
        welcomeToastView.show(UserInformation.getInstance().getAccountName().replace("MVFN", "GUEST"));


    }

}
