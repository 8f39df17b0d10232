/*
 * Enumerates the login types, with NULL_TYPE as the fallback for anything unrecognised.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * 登录类型。toString() 的结果作为 "userType" 交给游戏并保存，toUserType 把它转回来。
 */
public enum UserType {
    NULL_TYPE,
    NORMAL_TYPE,
    ANYNOMOUS_TYPE,
    FACEBOOK_TYPE,
    GOOGLE_TYPE,
    MIGRATE_CODE,
    TWITTER_TYPE,
    LINE_TYPE,
    NAVER_TYPE,
    HUAWEI_TYPE;

    /**
     * 空值或未知的名称返回 NULL_TYPE。
     */
    public static UserType toUserType(String name) {
        if (name != null) {
            for (UserType type : values()) {
                // The match is exact and case-sensitive on name(), so "FACEBOOK_TYPE" maps back
                // but "facebook_type" or "Facebook" gives NULL_TYPE.
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        return NULL_TYPE;
    }
}
