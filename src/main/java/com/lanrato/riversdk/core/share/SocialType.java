/*
 * Facebook is the only value, and ShareAction.toPlatform maps it to
 * PlatformInfo.Platform.FACEBOOK.
 */
package com.lanrato.riversdk.core.share;

/**
 * 分享的目标社交平台。
 */
public enum SocialType {
    FACEBOOK_TYPE
}
