/*
 * Adds GM99 preference key names to the shared PrefKeys set, for user-info recording, privacy
 * consent and prompt state, and the float view's URL and menu data; the string values are the
 * stored keys, so renaming one loses saved values.
 */
package com.lanrato.riversdk.gm99.model;

import com.lanrato.riversdk.core.model.PrefKeys;

public class Gm99PrefKeys extends PrefKeys {

    public static final String USER_INFO_RECORD_KEY = "RECORD_RECORD_USER_INFO"; // 是否记录用户信息记录信息
    public static final String AGREED_PRIVACY_KEY = "PREF_IS_AGREE_PRIVACY"; // 是否同意隐私协议
    public static final String SHOWN_PRIVACY_KEY = "PREF_IS_SHOW_PRIVACY"; // 是否已经弹出了隐私条款dialog
    public static final String FLOAT_VIEW_URL_KEY = "PREF_FLOAT_VIEW_URL"; // 浮标对应的游戏url
    public static final String FLOAT_VIEW_FUN_INFO_KEY = "PREF_FLOAT_VIEW_FUN_INFO"; // 浮标功能菜单的数据

}
