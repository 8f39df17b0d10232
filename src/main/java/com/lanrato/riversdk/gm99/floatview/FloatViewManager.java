/*
 * Keeps one floating menu overlay per process and shows it only to an authenticated user. init
 * creates the window helper, reads the ShowFloatView switch from the SDK bundle and loads the
 * cached menu data; show and onResume then check the display switches, the activity and the
 * overlay permission before building the FloatView on the UI thread. Menu data comes from that
 * cache or from the presenter's fetch, and a finished resource download can also call show. hide
 * and onPause take the view off screen, while destroy also drops the view, menu data, role info
 * and init flag, so the next show starts over with init.
 */
package com.lanrato.riversdk.gm99.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.BaseFloatViewManager;
import com.lanrato.riversdk.core.floatview.SdkWindowManager;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.resource.FloatResourceManager;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 浮层管理类
 *
 */

public class FloatViewManager extends BaseFloatViewManager {
    public static final String TAG = "FloatViewManager";
    /**
     * volatile is needed by the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-built instance.
     */
    private static volatile FloatViewManager instance = null;

    /**
     * Created in init; showFloatView calls it without a null check, so init must have run first,
     * which the isInitialized branch in show and onResume ensures.
     */
    private SdkWindowManager floatHelper;
    /**
     * Built lazily by createFloatView and reused across show and hide calls until destroy sets it
     * back to null.
     */
    private FloatView floatView;

    /**
     * Menu configuration; while null, canShowFloatView returns false. It is filled from the cache
     * in init, replaced by loadFunctionList and cleared by destroy.
     */
    private FunctionInfo functionInfo;

    /**
     * Defaults to true and is overwritten from the bundle in init; the overlay needs this true and
     * hideFloatView false.
     */
    private AtomicBoolean showFloatView = new AtomicBoolean(true);
    private AtomicBoolean hideFloatView = new AtomicBoolean(false);

    private FloatViewPresenter presenter = new FloatViewPresenter();

    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Set while the permission dialog is open so repeated show calls don't open a second dialog;
     * either dialog button clears it.
     */
    private boolean requestingPermission = false;

    private FloatViewManager() {
    }

    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context applicationContext) {
        LogHelper.i(TAG, "init");
        floatHelper = new SdkWindowManager(applicationContext.getApplicationContext());
        // Falls back to true when the bundle has no such key.
        showFloatView.set(SdkInformation.getInstance().getSdkBundle().getBoolData("RiverSDK.ShowFloatView", true));

        // May return null before the first successful fetch, which keeps the overlay hidden until
        // loadFunctionList supplies data.
        functionInfo = LoginDao.getInstance().getFloatViewFunInfo(applicationContext.getApplicationContext());
        initialized.set(true);
    }

    @Override
    public void show(final Activity activity) {
        LogHelper.i(TAG, "show");
        if (UserInformation.getInstance().isAuthenticated()) {
            if (!isInitialized()) {
                initialized.set(true);
                init(activity.getApplicationContext());
            } else {
                showFloatView(activity, true);
            }
        }
    }


    /**
     * Checks run in this order: switches and menu data, then the activity, then the overlay
     * permission. Only when all pass is the view created and shown on the UI thread.
     */
    private void showFloatView(final Activity activity, boolean requestPermission) {
        //先通过sdk判断浮层是否显示，而不是直接判断functionInfo,因为浮层显示需要在特定订单下关闭
        boolean showing = canShowFloatView();
        LogHelper.w(TAG, "showFloatView showing = " + showing);
        if (!showing) {
            return;
        }
        //浮层是否已经创建了，能否创建
        if (!IdUtils.isActivityAlive(activity)) {
            return;
        }
        //判断是否包含浮层权限
        if (!floatHelper.hasFloatPermission(activity.getApplicationContext())) {
            // onResume passes false, so only show can open the permission dialog, and only when
            // none is already open.
            if (requestPermission && !requestingPermission) {
                requestFloatPermission(activity);
            }
            return;
        }

        //创建浮层
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createFloatView(activity);
                // destroy() may have cleared the menu data before this ran
                if (floatView == null) {
                    return;
                }

                //显示浮层
                floatView.show();
                floatView.setShowing(true);
            }
        });
    }

    private void requestFloatPermission(final Activity activity) {
        // The flag is set before the dialog opens; both callbacks clear it. The permission result
        // isn't awaited here: the next show or onResume checks hasFloatPermission again.
        requestingPermission = true;

        String message = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "a1_sdk_floatview_apply_permission"));
        String cancel = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "a1_sdk_cancel_text"));
        String confirm = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "a1_sdk_confirm"));
        floatHelper.showPermissionDialog(activity, message, cancel, confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                EventReporter.getInstance().reportEvent("custom_floatview", "accept_apply_float_permission", "{}");

                requestingPermission = false;

                floatHelper.requestPermission(activity.getApplicationContext());
            }

            @Override
            public void onCancel() {
                EventReporter.getInstance().reportEvent("custom_floatview", "reject_apply_float_permission", "{}");

                requestingPermission = false;
            }
        });
    }

    private void createFloatView(final Activity activity) {
        // The show_floatview event is reported on every call, even when a view already exists and
        // none is built.
        EventReporter.getInstance().reportEvent("custom_floatview", "show_floatview", "{}");

        // A view is built only when the activity is alive, none exists yet and menu data is
        // present; otherwise floatView keeps its value, possibly null, which the caller in run
        // checks.
        if (IdUtils.isActivityAlive(activity) && floatView == null) {
            if (functionInfo != null) {
                floatView = new FloatView(activity, functionInfo, floatHelper);
            }
        }
    }

    /**
     * On success with no data held yet, the result is stored and show is called so the first fetch
     * can display the overlay; otherwise the stored data is just replaced. Failures are only
     * logged.
     */
    public void loadFunctionList(final Activity activity) {
        if (presenter != null) {
            presenter.fetchFunctionList(activity.getApplicationContext(), new ResultCallback<FunctionInfo>() {
                @Override
                public void onSuccess(int code, FunctionInfo responseData) {
                    if (functionInfo == null) {
                        functionInfo = responseData;
                        show(activity);
                    }

                    functionInfo = responseData;
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    LogHelper.w(TAG, "getFunctionList onFailure statusCode = " + code + " msg = " + errorMsg);
                }

                @Override
                public void onError(int code, String errorMsg) {
                    LogHelper.e(TAG, "getFunctionList onError msg = " + errorMsg);
                }
            });
        }
    }

    /**
     * Example: both switches at their defaults, sdk_state "1" and a list of 3 items gives true;
     * sdk_state "0", a null or empty list, or no data gives false.
     */
    private boolean canShowFloatView() {
        if (!isShowFloatView() || isHideFloatView() || functionInfo == null || "0".equals(functionInfo.getSdk_state()) ||
                functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() == 0) {
            return false;
        }

        return true;
    }


    @Override
    public void hide(final Activity activity) {
        LogHelper.i(TAG, "hide");
        if (floatView != null && IdUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatView.hide();
                    floatView.setShowing(false);
                }
            });
        }
    }

    /**
     * 下载浮层图片资源，完成后按需显示浮层
     */
    public void downloadFloatResources(final Activity activity, final boolean showFloat) {
        // With no menu data nothing is downloaded and the listener never fires. On finish, show is
        // called when showFloat is set whatever the success flag says; that flag is only logged.
        if (functionInfo != null) {
            FloatResourceManager.getInstance().download(activity.getApplicationContext(), functionInfo, new FloatResourceManager.DownloadListener() {
                @Override
                public void onFinished() {
                    LogHelper.e(TAG, "download onFinished!");
                    LogHelper.e(TAG, "download mSuccessFlag=" + FloatResourceManager.getInstance().getSuccessFlag());
                    if (showFloat) {
                        show(activity);
                    }
                }
            });
        }
    }

    public boolean isInitialized() {
        if (null == initialized) {
            return false;
        }
        return initialized.get();
    }

    /**
     * Same flow as show, but passes false so resuming never opens the permission dialog.
     */
    public void onResume(Activity activity) {
        LogHelper.i(TAG, "onResume");
        if (UserInformation.getInstance().isAuthenticated()) {
            if (!isInitialized()) {
                initialized.set(true);
                init(activity.getApplicationContext());
            } else {
                showFloatView(activity, false);
            }
        }
    }

    public void onPause(Activity activity) {
        hide(activity);
    }


    /**
     * Clearing initialized makes the next show or onResume run init again. The presenter stays, so
     * the menu can be fetched again after the next login.
     */
    @Override
    public void destroy() {
        LogHelper.i(TAG, "destroy");
        // The view is hidden and marked not showing before destory releases it.
        if (floatView != null) {
            floatView.hide();
            floatView.setShowing(false);
            floatView.destory();
        }
        // Clears the role held by the base class, so presenter clicks show the choose-role toast
        // until a role is set again.
        roleInfo = null;
        floatView = null;
        functionInfo = null;
        initialized.set(false);
    }

    public boolean isShowFloatView() {
        if (showFloatView == null) {
            return false;
        }
        return showFloatView.get();
    }

    public void setShowFloatView(boolean showFloatView) {
        if (this.showFloatView != null) {
            this.showFloatView.set(showFloatView);
        }
    }

    public boolean isHideFloatView() {
        if (hideFloatView == null) {
            return false;
        }
        return hideFloatView.get();
    }

    public void setHideFloatView(boolean hideFloatView) {
        // The hide_floatview event is reported on every call, also when the flag is set to false.
        EventReporter.getInstance().reportEvent("custom_floatview","hide_floatview","{}");

        if (this.hideFloatView != null) {
            this.hideFloatView.set(hideFloatView);
        }
    }
}
