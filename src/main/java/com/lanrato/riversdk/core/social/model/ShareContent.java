package com.lanrato.riversdk.core.social.model;

/**
 * A link to share on a social platform.
 */
public class ShareContent {
    /**
     * SocialLoginHelper.share copies this into ShareRequest.contentUrl.
     */
    public String link;
}
