package com.lanrato.riversdk.core.constant;

/**
 * 各平台共用的接口路径，平台常量类继承它
 */
public class ApiConstants {

    /**
     * passport转跳（带登录态打开页面）接口
     */
    public static final String PASSPORT_FORWARD_PATH = "login/dirLogin";
}
