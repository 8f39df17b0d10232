/*
 * Default platform Application hook that only logs the concrete class name; subclasses can
 * override onCreate.
 */
package com.lanrato.riversdk.core.base;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.deeplink.DebugModeChecker;
import com.lanrato.riversdk.core.login.helper.LogSwitcher;

/**
 * 平台的 Application 级入口。RiverSDKApplicationProxy 在应用启动时创建平台的子类并调用 onCreate(Context)。
 */
public class BaseSDKApplication {

    public static final String TAG = "BaseSDKApplication";

    public void onCreate(Context context) {
        LogHelper.i(TAG, "onCreate " + getClass().getName());
    }

    /**
     * 根据测试开关和日志开关设置 LogHelper，与 SdkBaseApiImpl.initLogParams 相同。
     */
    public void initLogParams(Context context, String logPrefix) {
        LogHelper.LOG_TAG = logPrefix;
        // Logging is on when either the log switch or debug mode is set; the switch is always
        // queried first.
        boolean ifLog = new LogSwitcher().isEnabled(context);
        LogHelper.init(logPrefix, DebugModeChecker.isDebugMode() || ifLog);
    }
}
