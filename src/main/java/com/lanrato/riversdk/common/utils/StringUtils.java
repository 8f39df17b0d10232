/*
 * Null-tolerant string checks: null and "" both count as empty, but whitespace-only text does not.
 */
package com.lanrato.riversdk.common.utils;

/**
 * 字符串判断工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null安全的相等判断
     */
    public static boolean isEqual(String a, String b) {
        // Two nulls are equal; null compared with any string, even "", is not.
        return a == null ? b == null : a.equals(b);
    }
}
