package com.lanrato.riversdk.gm99.constant;

/**
 * GM99事件接口路径
 */
public class RequestPaths {

    /**
     * 角色进入游戏服上报
     */
    public static final String EVENT_ENTERSERVER = "event/enterServer";
}
