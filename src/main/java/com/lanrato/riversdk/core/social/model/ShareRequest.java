package com.lanrato.riversdk.core.social.model;

/**
 * What a SocialPlatform shares: a link, or a local image with an optional caption.
 */
public class ShareRequest {
    public String contentUrl;
    /**
     * Left null when the request comes from SocialLoginHelper.share.
     */
    public String imagePath;
    public String caption;
}
