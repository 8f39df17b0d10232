/*
 * Persists one boolean, whether logging is on, in its own private preferences file, separate from
 * the user information store.
 */
package com.lanrato.riversdk.core.login.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 日志开关（登录界面 logo 长按打开），保存在本地，initLogParams 读取它决定是否输出日志。
 * release 在游戏 Activity 销毁时关闭开关，所以它只在本次游戏运行期间有效。
 */
public class LogSwitcher {

    private static final String PREF_FILE_NAME = "RIVERSDK_LOG_SWITCH_PREF";
    private static final String KEY_LOG_ENABLED = "PREF_LOG_ENABLED";

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isEnabled(Context context) {
        // Returns false when the flag was never set or after release.
        return prefs(context).getBoolean(KEY_LOG_ENABLED, false);
    }

    public void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_LOG_ENABLED, enabled).apply();
    }

    public void release(Context context) {
        // Removes the entry rather than writing false; isEnabled then falls back to its default of
        // false.
        prefs(context).edit().remove(KEY_LOG_ENABLED).apply();
    }
}
