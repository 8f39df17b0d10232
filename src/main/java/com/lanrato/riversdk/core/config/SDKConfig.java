/*
 * Holds the game's SDK settings as public static String fields, all non-final, so code can
 * reassign them at runtime.
 */
package com.lanrato.riversdk.core.config;

/**
 * 游戏的SDK配置，由SdkInformation.init按类名读取（ConfigParser.parseConfig），字段名即配置键。
 * 接入时把占位值换成游戏自己的参数。
 */
public class SDKConfig {

    public static String PRODUCTID = "YOUR_PRODUCT_ID";
    public static String GAMECODE = "YOUR_GAME_CODE";
    public static String SECRETKEY = "YOUR_SECRET_KEY";
    public static String PTCODE = "YOUR_PT_CODE";
    public static String PASSPORTKEY = "YOUR_PASSPORT_KEY";

    /**
     * FacebookPlatform.start reads FACEBOOK_APP_ID under this same name from SdkInformation's
     * config.
     */
    public static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static String APPFLYER_KEY = "YOUR_APPFLYER_KEY";
    public static String ADWORDS_APP_ID = "YOUR_ADWORDS_APP_ID";
    public static String ADWORDS_APP_INSTALL_LABEL = "YOUR_ADWORDS_APP_INSTALL_LABEL";
    public static String ADWORDS_APP_INSTALL_VALUE = "YOUR_ADWORDS_APP_INSTALL_VALUE";

    // Google Play billing licence public key
    public static String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    public static String ONESTORE_APPID = "YOUR_ONESTORE_APPID";
    public static String ONESTORE_API_KEY = "YOUR_ONESTORE_API_KEY";

    // SDK语言类型（整数，见LocaleUtils）；为空时使用设备语言
    public static String LANGUAGE = "3";
    /**
     * USER_MODE, like LANGUAGE, is a numeric setting kept as a string.
     */
    public static String USER_MODE = "0";
}
