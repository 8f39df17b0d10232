/*
 * Carries out the floating menu actions: fetching the menu configuration, handling item clicks and
 * red points, and opening the linked content. fetchFunctionList gets the configuration from the
 * server through FloatViewRequestUtil, parses it with Gson, trims it to MAX_MENU_ITEMS and caches
 * it in LoginDao before handing it to the caller. onClick checks the login, the item and the role
 * held by FloatViewManager, clears the item's red point, reports the click, then dispatches on
 * FUNCTION_TYPE (Facebook share or social page) or FUNCTION_OPEN (browser or WebView). The class
 * keeps no fields of its own; it works on the FloatViewManager singleton, LoginDao and the objects
 * passed in.
 */
package com.lanrato.riversdk.gm99.floatview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.floatview.contract.FloatMenuActions;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.helper.SocialLoginHelper;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;
import com.lanrato.riversdk.gm99.server.FloatViewRequestUtil;
import com.lanrato.riversdk.gm99.server.WebViewLauncher;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * 浮层绑定、解绑、控制浮层显示隐藏,资源管理的类
 * <br><br>
 */
public class FloatViewPresenter implements FloatMenuActions {

    public final static String TAG = "FloatViewPresenter";
    /**
     * FB_SHARE_TYPE and FB_SOCIAL_TYPE are matched against an item's FUNCTION_TYPE in onClick, and
     * WEBVIEW_TYPE and BROWSER_TYPE against its FUNCTION_OPEN.
     */
    public final static String FB_SHARE_TYPE = "fb_share";
    public final static String FB_SOCIAL_TYPE = "fb_social";
    public final static String WEBVIEW_TYPE = "webview";
    public final static String BROWSER_TYPE = "browser";
    public final static String OPEN_WINDOW_TYPE = "open_window";
    public final static String HIDE_WINDOW_TYPE = "hide_window";
    public final static String HIDE_FLOAT_TEXT = "隐藏浮层";
    public final static String SHOW_FLOAT_TEXT = "打开浮层";

    /**
     * Enforced by limitMenuItems; a list of 8 items keeps only its first 5.
     */
    public static final int MAX_MENU_ITEMS = 5;


    public FloatViewPresenter() {
    }


    //上报点击事件，点击Item浮层消失，生成相应的交互
    @Override
    public void statisticClick(Activity context, String eventType, String func_name, String functionType) {
        // The function click goes to EventReporter on every call; the server report below is sent
        // only when functionType is non-empty.
        Map<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put("functionName", func_name);
        infoMap.put("functionType", functionType);
        EventReporter.getInstance().reportFunctionClick(infoMap);

        LogHelper.w(TAG, "statisticClick ext=" + eventType + " function_name=" + func_name + " functionType=" + functionType);
        if (StringUtils.isEmpty(functionType)) {
            return;
        }
        FloatViewRequestUtil.reportClick(context, eventType, func_name, functionType);
    }

    /**
     * 浮层Item icon 单击事件
     */
    @Override
    public boolean onClick(Activity activity, FunctionInfo funcInfo, MenuFunctionInfo menuFunc) {
        LogHelper.i(TAG, "onClick functionInfo = " + (funcInfo == null ? "null" : funcInfo.toString()));
        if (!UserInformation.getInstance().isAuthenticated()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return false;
        }

        if (menuFunc == null) {
            return false;
        }

        if (FloatViewManager.getInstance().getRoleInfo() == null) {
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");

            return false;
        }

        // The red point is cleared before dispatch, so it clears even if the share or page later
        // fails.
        handleRedPoint(activity, funcInfo,menuFunc);

        statisticClick(activity, "1", menuFunc.getFUNCTION_NAME(), menuFunc.getFUNCTION_TYPE());

        // 对facebook配置分享和登入做特殊处理
        // 配置分享
        if (FB_SHARE_TYPE.equals(menuFunc.getFUNCTION_TYPE())) {
            // The link comes from FORWARD_LINK. The second report is sent as soon as the share
            // starts, before its outcome is known; a successful share later reports again with
            // functionType "2".
            facebookShare(activity, menuFunc, FloatViewManager.getInstance().getRoleInfo(), menuFunc.getFORWARD_LINK());
            statisticClick(activity, "3", "", "1");
            return true;
        }
        if (FB_SOCIAL_TYPE.equals(menuFunc.getFUNCTION_TYPE())) {
            openFacebookSocial(activity);
            return true;
        }

        // Carries the target link and the current role; both open modes pass it to WebViewLauncher
        // with FLOATVIEW_MENU, whose parameter builder receives this bundle.
        Bundle bundle = new Bundle();
        bundle.putString("url", menuFunc.getFORWARD_LINK());
        bundle.putString("roleId", FloatViewManager.getInstance().getRoleInfo().getRoleId());
        bundle.putString("roleName", FloatViewManager.getInstance().getRoleInfo().getRoleName());
        bundle.putString("roleLevel", FloatViewManager.getInstance().getRoleInfo().getRoleLevel());
        bundle.putString("serverId", FloatViewManager.getInstance().getRoleInfo().getServerId());

        if (BROWSER_TYPE.equals(menuFunc.getFUNCTION_OPEN())) {
            openBrowser(activity, bundle);
        } else if (WEBVIEW_TYPE.equals(menuFunc.getFUNCTION_OPEN())) {
            openWebView(activity, bundle);
        }

        return true;
    }

    /**
     * 根据功能名字找到功能列表的一项
     */
    private MenuFunctionInfo findMenuFunction(FunctionInfo funcInfo, String functionName) {
        // Returns the first item whose FUNCTION_NAME matches exactly, by linear search; null for
        // missing data or an empty name.
        if (funcInfo == null || funcInfo.getFunction_lists() == null || funcInfo.getFunction_lists().size() == 0
                || StringUtils.isEmpty(functionName)) {
            return null;
        }

        for (int i = 0, size = funcInfo.getFunction_lists().size(); i < size; i++) {
            MenuFunctionInfo menuFunction = funcInfo.getFunction_lists().get(i);

            if (functionName.equals(menuFunction.getFUNCTION_NAME())) {
                return menuFunction;
            }
        }

        return null;
    }

    private void handleRedPoint(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuFunc) {
        // Acts only on the value "1": it flips the flag to "0" in memory, tells the server through
        // setUnreadState, then saves the whole FunctionInfo, so the cache keeps the cleared flag
        // only when menuFunc is one of its list items.
        if (menuFunc != null && "1".equals(menuFunc.getHAS_RED_POINT())) {
            menuFunc.setHAS_RED_POINT("0");

            // 浮层图标消除未读
            //将小红点的未读状态清除
            setUnreadState(activity, menuFunc.getFUNCTION_CONFIG_ID());

            //更新本地缓存的函数信息
            updateLocalFunctionInfo(activity, functionInfo);
        }
    }

    /**
     * 更新本地存储数据
     */
    private void updateLocalFunctionInfo(Activity activity, FunctionInfo funcInfo) {
        // Overwrites the cached configuration that FloatViewManager.init reads on its next run.
        LoginDao.getInstance().setFloatViewFunInfo(activity, funcInfo);
    }

    /**
     * 浏览器方式打开
     */
    public void openBrowser(Activity activity, Bundle bundle) {
        LogHelper.i(TAG, "openBrowser");
        WebViewLauncher.openInBrowser(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
    }

    /**
     * WebView显示时隐藏浮层，关闭时重新显示浮层
     */
    public void openWebView(final Activity activity, Bundle bundle) {
        // Hides the overlay while the page is shown and calls show on dismiss, which runs the
        // usual login, switch and permission checks again.
        ShowViewCallback viewCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
                FloatViewManager.getInstance().hide(activity);
            }

            @Override
            public void onViewDismiss() {
                FloatViewManager.getInstance().show(activity);
            }
        };

        // Registered before the page opens so the callback is in place when the page reports that
        // it is shown.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, viewCallback);

        // webview 加载路由
        WebViewLauncher.openWebViewPage(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
    }

    /**
     * Same hide and show handling as openWebView, but the caller picks the WebType, and with it
     * the parameter builder in WebViewLauncher.
     */
    public void openWebViewByType(final Activity activity, WebViewUtil.WebType webType, Bundle bundle) {
        ShowViewCallback viewCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
                FloatViewManager.getInstance().hide(activity);
            }
            @Override
            public void onViewDismiss() {
                FloatViewManager.getInstance().show(activity);
            }
        };

        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, viewCallback);

        // webview 加载路由
        WebViewLauncher.openWebViewPage(activity, webType, bundle);
    }

    /**
     * 跳转 Facebook 社交页面
     */
    public void openFacebookSocial(Activity activity) {
        // Checks the role again because this method is public and can be called without onClick;
        // the overlay is hidden before the activity starts and isn't shown again here.
        FloatViewManager manager = FloatViewManager.getInstance();
        RoleInfo roleInfo = manager.getRoleInfo();
        if (roleInfo == null) {
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
            return;
        }
        // 隐藏浮层
        manager.hide(activity);
        // 构造启动activity的参数Bundle
        Bundle bundle = new Bundle();
        //请求通用参数
        bundle.putString("serverId", roleInfo.getServerId());
        bundle.putString("roleId", roleInfo.getRoleId());
        bundle.putString("roleName", roleInfo.getRoleName());
        // The app id is read from the SDK config at call time.
        bundle.putString("appId", SdkInformation.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID"));

        // 构造启动activity的私有参数Bundle
        Bundle requestBundle = new Bundle();
        // Values for this request go in a separate REQUEST_BUNDLE extra, beside the common
        // PARAMS_BUNDLE.
        requestBundle.putString("FBSOCIAL_APP_HOST", "https://mfbapps.gamehost.example/");
        requestBundle.putString("SECRETKEY", "YOUR_SECRET_KEY");

        Intent fbSocialIntent = new Intent(activity, FacebookSocialActivity.class);
        fbSocialIntent.putExtra("PARAMS_BUNDLE", bundle);
        fbSocialIntent.putExtra("REQUEST_BUNDLE", requestBundle);

        activity.startActivity(fbSocialIntent);
    }

    /**
     * 再次请求 开关红点
     */
    public void setUnreadState(Activity activity, String configId) {
        LogHelper.w(TAG, "setUnreadState configId=" + configId);
        // No server call is made for an empty config id.
        if (StringUtils.isEmpty(configId)) {
            return;
        }
        FloatViewRequestUtil.clearRedPoint(activity, configId);
    }

    /**
     * 获取浮层功能列表
     */
    @Override
    public void fetchFunctionList(final Context context, final ResultCallback<FunctionInfo> callback) {
        //先请求服务器，获取配置的功能信息
        FloatViewRequestUtil.fetchSdkParams(context, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject responseData) {
                LogHelper.i(TAG, "getFunsList onSuccess statusCode = " + code
                        + " jsonObject = " + (responseData == null ? "null" : responseData.toString()));
                if (responseData == null) {
                    callback.onError(0, "server error!!!");
                    return;
                }
                // 解析json
                FunctionInfo functionInfo = null;
                try {
                    Gson gson = new Gson();
                    functionInfo = gson.fromJson(responseData.toString(), FunctionInfo.class);
                } catch (Exception e) {
                    callback.onError(0, e.toString());
                    return;
                }
                if (functionInfo != null) {
                    // Trimming before caching means both the cache and the caller get at most
                    // MAX_MENU_ITEMS items.
                    limitMenuItems(functionInfo);
                    // 缓存功能列表相关的信息
                    LoginDao.getInstance().setFloatViewUrl(context, functionInfo.getSdk_url());
                    LoginDao.getInstance().setFloatViewFunInfo(context, functionInfo);
                }
                callback.onSuccess(1, functionInfo);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LogHelper.w(TAG, "getFunsList onFailure statusCode = " + code + " error msg = " + errorMsg);
                callback.onFailure(code, errorMsg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                LogHelper.e(TAG, "getFunsList onError code=" + code + " msg = " + errorMsg);
                callback.onError(code, errorMsg);
            }
        });
    }

    private void limitMenuItems(FunctionInfo functionInfo) {
        if (null != functionInfo) {
            List<MenuFunctionInfo> lists = functionInfo.getFunction_lists();
            if (null != lists
                    && lists.size() > MAX_MENU_ITEMS) {
                // Clearing the subList view removes the tail in place; with 7 items, subList(5, 7)
                // is cleared and 5 remain. This needs a modifiable list, such as the ArrayList
                // Gson builds for List fields.
                lists.subList(MAX_MENU_ITEMS, lists.size()).clear();
            }
        }
    }

    /**
     * 在最外层的浮层中小红点的精灵
     * 当里面一个功能改变需要把外面的小红点标识出来
     */
    @Override
    public boolean hasRedPoint(FunctionInfo funcInfo) {
        // True as soon as any item has HAS_RED_POINT "1"; false for null or empty data.
        if (funcInfo == null || funcInfo.getFunction_lists() == null || funcInfo.getFunction_lists().size() == 0) {
            return false;
        }

        for (int i = 0, size = funcInfo.getFunction_lists().size(); i < size; i++) {
            MenuFunctionInfo menuFunction = funcInfo.getFunction_lists().get(i);

            if ("1".equals(menuFunction.getHAS_RED_POINT())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Facebook 分享，成功后请求奖励并上报事件
     */
    public void facebookShare(final Activity activity, final MenuFunctionInfo menuFunc, final RoleInfo roleInfo, String shareLink) {
        ShareContent shareContent = new ShareContent();
        shareContent.link = shareLink;

        // Facebook类型的SDKSocialHelper
        SocialLoginHelper socialLoginHelper = new SocialLoginHelper()
                .setPlatform(PlatformInfo.Platform.FACEBOOK);

        // 调用分享
        socialLoginHelper.share(activity, shareContent, new SocialCallback<Bundle>() {
            @Override
            public void onCancel() {
                onFailure(-1, "user cancel!");
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> errorInfo) {
                onFailure(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogHelper.w(TAG, "facebookShare onFailed code = " + errorCode + " msg = " + errorMsg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                LogHelper.i(TAG, "requestFBShare onSuccess postId=" + bundle.getString("postId"));
                // request奖励
                requestShareReward(activity, menuFunc, roleInfo);

                //上报事件
                statisticClick(activity, "3", "", "2");
            }
        });
    }

    /**
     * 获取分享奖励
     */
    private void requestShareReward(Activity activity, MenuFunctionInfo menuFunc, RoleInfo roleInfo) {
        // The reward result is only logged; the user gets no feedback from this method.
        FloatViewRequestUtil.requestShareReward(activity, roleInfo, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject responseData) {
                LogHelper.i(TAG, "getShareReward onSuccess statusCode=" + code
                        + " data=" + (responseData == null ? "null" : responseData.toString()));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogHelper.w(TAG, "getShareReward onFailure errorMsg=" + errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e(TAG, "getShareReward onError code=" + errorCode + " msg=" + errorMsg);
            }
        });
    }

    @Override
    public boolean handleFloatClick(Activity activity, FunctionInfo funcInfo) {
        // Always returns false and does nothing else.
        return false;
    }

}
