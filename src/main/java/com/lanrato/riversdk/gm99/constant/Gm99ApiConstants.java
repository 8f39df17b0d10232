/*
 * Collects the server hosts, relative request paths, action names and request keys used by the
 * GM99 layer, on top of the shared ApiConstants. The hosts are full https addresses ending in a
 * slash. Most paths are relative segments with no leading slash. The group marked h5 addresses web
 * pages, while the others name API calls, event endpoints or request keys.
 */
package com.lanrato.riversdk.gm99.constant;

import com.lanrato.riversdk.core.constant.ApiConstants;

public class Gm99ApiConstants extends ApiConstants {

    public static final String SUPPORT_HOST = "https://msupport.gamesite.example/"; // 客服主域名
    public static final String EVENTS_API_HOST = "https://eventsapi.gamesite.example/"; // 事件主域名
    public static final String SERVICE_HOST = "https://service.gamesite.example/"; // 服务主域名
    public static final String EVENTS_HOST = "https://events.gamesite.example/"; // 事件域名
    public static final String INSTALL_INFO_PATH = "installInfo";

    // Login
    public static final String REGISTER_PATH = "register";

    public static final String LOGIN_PATH = "login";

    /**
     * Unlike most fields here, this field, DIRECT_LOGIN_PATH, ADD_SERVER_ACTION and
     * IS_MOBILE_OPEN_KEY are not final, so any code can reassign them at run time.
     */
    public static String DIRECT_LOGIN_ACTION = "direct_login";

    /**
     * Computed once when the class is initialised, from the final LOGIN_PATH, so it holds
     * "login/dirLogin" unless something reassigns it later.
     */
    public static String DIRECT_LOGIN_PATH = LOGIN_PATH + "/dirLogin";//直接登录接口

    public static final String FACEBOOK_LOGIN_TYPE = "facebook";

    public static String ADD_SERVER_ACTION = "addServer";

    public static final String SDK_EXECUTE_PATH = "sdk/execute";

    // h5 路径
    public static final String TERMS_OF_USE_PATH = "About/termsofuse";
    /**
     * Together with SERVICE_HOST this yields the same address as PRIVACY_POLICY_URL below, but
     * that constant is written out in full rather than built from these two, so a change here does
     * not carry over to it.
     */
    public static final String PRIVACY_POLICY_PATH = "about/privacypolicy.html";
    public static final String FORGOT_PWD_PATH = "center/m_forgot_pwd";
    public static final String BIND_VIEW_PATH = "bind/view";
    public static final String MOBILE_CENTER_PATH = "center/mobile";
    public static final String SUPPORT_ORDER_CREATE_PATH = "SupportOrder/create";// 客服

    // chat path
    public static final String TO_SERVICE_PATH ="toService.do";

    public static final String MOBILE_KEY = "mobile";

    public static final String GOOGLE_PLAY_SUBMIT_PATH = "google_play/submit";
    public static final String GOOGLE_PLAY_CALLBACK_PATH = "google_play/callback";

    //Service
    public static final String CHAT_HOST = "https://mchatkf.gamesite.example/v2/";
    public static final String CHAT_PATH = "/http/www.gamesite.example/kfchat";

    public static String IS_MOBILE_OPEN_KEY = "ismobileopen";
    public static final String IS_MOBILE_OPEN2_KEY = "isMobileOpen2";
    public static final String CHECK_BIND_KEY = "check_bind";

    public static final String STARTUP_LOGIN_CV_KEY = "startup_login_cv";
    public static final String STARTUP_LOGIN_CI_KEY = "startup_login_ci";

    /**
     * Kept separate from SDK_EXECUTE_PATH; the two are different endpoints with different path
     * strings.
     */
    public static final String RIVER_SDK_EXECUTE_PATH = "river_sdk/execute";//river_sdk分发接口

    ///////////////////////////////////////////////////////////////////////////
    // Statistics Related Interface
    ///////////////////////////////////////////////////////////////////////////
    //log层打点日志上报
    public static final String COLLECT_DATA_URL = "https://collectdata.gamesite.example/ps.gif";

    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;


    // token
    public static final String COLLECT_TOKEN_PATH = "game_message/collect_token";
    public static final String OPEN_TIMES_PATH = "game_message/open_times";

    //隐私协议
    public static final String PRIVACY_POLICY_URL="https://service.gamesite.example/about/privacypolicy.html";
    public static final String MFB_APPS_HOST = "https://mfbapps.gamesite.example/";
    public static final String PASSPORT_HOST = "https://passport.gamesite.example/";
    public static final String MAB_PASSPORT_HOST = "https://mabpassportsdk.gamesite.example/";
    public static final String STORE_HOST = "https://mstore.gamesite.example/";
}
