// Stand-in for the ad-attribution SDK (not available here): which attribution services to run.
package com.ad.sdk.config;

public class ADConfig {
    private boolean adWordsEnabled;
    private String adWordsAppId;
    private String adWordsLabel;
    private String adWordsValue;
    private boolean appsFlyerEnabled;
    private String appsFlyerDevKey;
    private String senderId;

    public void setAdWords(boolean enabled, String appId, String label, String value) {
        adWordsEnabled = enabled;
        adWordsAppId = appId;
        adWordsLabel = label;
        adWordsValue = value;
    }

    public void setAppsFlyer(boolean enabled, String devKey, String gcmSenderId) {
        appsFlyerEnabled = enabled;
        appsFlyerDevKey = devKey;
        senderId = gcmSenderId;
    }

    public boolean isAdWordsEnabled() {
        return adWordsEnabled;
    }

    public String getAdWordsAppId() {
        return adWordsAppId;
    }

    public String getAdWordsLabel() {
        return adWordsLabel;
    }

    public String getAdWordsValue() {
        return adWordsValue;
    }

    public boolean isAppsFlyerEnabled() {
        return appsFlyerEnabled;
    }

    public String getAppsFlyerDevKey() {
        return appsFlyerDevKey;
    }

    public String getSenderId() {
        return senderId;
    }
}
