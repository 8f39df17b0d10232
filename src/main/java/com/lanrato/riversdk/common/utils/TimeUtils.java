/*
 * Forwards to IdUtils.getTimeStamp, so both give the same seconds value.
 */
package com.lanrato.riversdk.common.utils;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 同IdUtils.getTimeStamp
     */
    public static String getTimeStamp() {
        return IdUtils.getTimeStamp();
    }
}
