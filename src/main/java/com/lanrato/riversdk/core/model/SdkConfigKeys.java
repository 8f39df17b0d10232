/*
 * Key names for the SDK's bundle settings, each prefixed "RiverSDK."; of these, RequestEntity
 * reads PUBLISH_PLATFORM and PID from SdkInformation's sdkBundle.
 */
package com.lanrato.riversdk.core.model;

/**
 * SDK配置参数键值
 */
@SuppressWarnings("WeakerAccess")
public final class SdkConfigKeys {

    /**
     * Its value is sent both as publishPlatForm and as channelId in every RequestEntity.
     */
    public static final String PUBLISH_PLATFORM = "RiverSDK.PublishPlatform";

    /**
     * Its value is sent as jgPid in every RequestEntity.
     */
    public static final String PID = "RiverSDK.Pid";

    /** 是否关闭登录*/
    public static final String LOGIN_CLOSE = "RiverSDK.LoginClose";
    /** 是否是调试模式*/
    public static final String DEBUG_MODE = "RiverSDK.DebugMode";
    /** 是否显示浮标*/
    public static final String SHOW_FLOAT_VIEW = "RiverSDK.ShowFloatView";
    /** 版本号*/
    public static final String VERSION = "RiverSDK.Version";
    /** 是否隐藏SDK logo*/
    public static final String HIDE_SDK_LOGO = "RiverSDK.HideSDKLogo";
    /** 是否横屏*/
    public static final String IS_LANDSCAPE = "RiverSDK.IsLandscape";
    /** 商店*/
    public static final String STORE = "RiverSDK.Store";
    /** 深度链接*/
    public static final String DEEP_LINK = "RiverSDK.DeepLink";
    /** 二级域名*/
    public static final String SLD = "RiverSDK.SLD";
    /** 顶级域名*/
    public static final String TLD = "RiverSDK.TLD";
    /** 是否关闭更新*/
    public static final String CLOSE_UPDATE = "RiverSDK.CloseUpdate";
    /** 游戏预注册ID*/
    public static final String PRE_REGISTER_ID = "RiverSDK.PreRegisterId";

}
