/*
 * Keeps the logged-in account, the reported role and several per-device values (session key,
 * language type, third platform, first-launch and deep-link values, version code, gpid) in one
 * private SharedPreferences file. Nothing is cached in the object: every getter reads the file
 * again through prefs, and every setter writes through its own editor with apply(). A value
 * written is therefore visible to the next read at once, while the disk write happens in the
 * background. Reads of missing entries fall back to defaults instead of null: "" for strings, 0
 * for ints, false for booleans. Account and role entries are written in batches by saveUserInfo
 * and saveRoleInfo and removed together by clear.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * 当前玩家信息的本地存储，UserInformation 和 SdkInformation 从这里读写。
 * 登录成功后由 saveUserInfo 写入账号，sqSDKReportServerCode 后由 saveRoleInfo 写入角色，
 * clear 清除账号和角色，其余记录（gpid、语言类型、thirdPlatform 等）保留。
 */
public class LogSwitcher {

    /**
     * The file name identifies the store on the device. Changing it makes every getter start from
     * empty defaults, because values written under the old name are no longer read.
     */
    private static final String PREF_FILE_NAME = "RIVERSDK_USER_INFORMATION_PREF";

    private static final String KEY_AUTHENTICATED = "AUTHENTICATED";
    private static final String KEY_USER_TYPE = "USER_TYPE";
    private static final String KEY_ACCOUNT_ID = "ACCOUNT_ID";
    private static final String KEY_ACCOUNT_NAME = "ACCOUNT_NAME";
    private static final String KEY_REAL_NAME_VERIFIED = "REAL_NAME_VERIFIED";
    private static final String KEY_PHONE_NUMBER = "PHONE_NUMBER";
    private static final String KEY_EMAIL = "EMAIL";
    private static final String KEY_NICKNAME = "NICKNAME";
    // 以下四项保存角色信息：serverId、roleId、roleName、roleLevel
    private static final String KEY_SERVER_ID = "AVATAR_URL";
    private static final String KEY_ROLE_ID = "REGION";
    private static final String KEY_ROLE_NAME = "BIRTHDAY";
    private static final String KEY_ROLE_LEVEL = "GENDER";

    private static final String KEY_SESSION_KEY = "SESSION_KEY";
    /**
     * Each key's string, not the constant's name, is what sits in the file. These strings must
     * stay as they are, or values stored by earlier runs stop being found.
     */
    private static final String KEY_LANGUAGE_TYPE = "LOGIN_TYPE";
    private static final String KEY_THIRD_PLATFORM = "LAST_USER_ID";
    private static final String KEY_FIRST_LAUNCH = "AGE";
    private static final String KEY_DEEP_LINK_STATUS = "STATUS";
    private static final String KEY_DEEP_LINK_URL = "COUNTRY";
    private static final String KEY_VERSION_CODE = "VERSION_CODE";
    private static final String KEY_GPID = "SERVER_URL";

    /**
     * Going through the application context means every caller reaches the same file, whatever
     * Context it passes, and MODE_PRIVATE keeps the file to this app.
     */
    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to "", so a key that was never written, was cleared, or was written with a null
     * value reads back as an empty string, never null.
     */
    private String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Each put commits its own editor, so two consecutive puts are two separate writes, unlike the
     * batched saves below.
     */
    private void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * 登录成功后记录当前账号，并标记为已登录。UserInformation 会把读到的值留在内存里（用户类型清除后
     * 不再从这里读取），所以同时要用 setUserType/setAccountId/setAccountName 更新它。
     */
    public void saveUserInfo(Context context, UserType userType, String accountId, String accountName) {
        // All four entries go into one editor so they are applied together. The type is stored
        // through String.valueOf, which gives the enum name such as "GOOGLE_TYPE"; a null type is
        // stored as "null", which getUserType later maps to NULL_TYPE.
        prefs(context).edit()
                .putBoolean(KEY_AUTHENTICATED, true)
                .putString(KEY_USER_TYPE, String.valueOf(userType))
                .putString(KEY_ACCOUNT_ID, accountId)
                .putString(KEY_ACCOUNT_NAME, accountName)
                .apply();
    }

    /**
     * 记录游戏上报的角色，UserInformation 的 serverId/roleId/roleName/roleLevel 读出它们。
     */
    public void saveRoleInfo(Context context, String serverId, String roleId, String roleName, String roleLevel) {
        prefs(context).edit()
                .putString(KEY_SERVER_ID, serverId)
                .putString(KEY_ROLE_ID, roleId)
                .putString(KEY_ROLE_NAME, roleName)
                .putString(KEY_ROLE_LEVEL, roleLevel)
                .apply();
    }

    /**
     * 清除账号和角色（即 UserInformation.clearUserInfo 重置的那些项）。
     */
    public void clear(Context context) {
        // The session key is not among the removed entries, so it survives a clear. Afterwards
        // isAuthenticated returns false, the account and role getters return "", and getUserType
        // returns NULL_TYPE.
        prefs(context).edit()
                .remove(KEY_AUTHENTICATED)
                .remove(KEY_USER_TYPE)
                .remove(KEY_ACCOUNT_ID)
                .remove(KEY_ACCOUNT_NAME)
                .remove(KEY_REAL_NAME_VERIFIED)
                .remove(KEY_PHONE_NUMBER)
                .remove(KEY_EMAIL)
                .remove(KEY_NICKNAME)
                .remove(KEY_SERVER_ID)
                .remove(KEY_ROLE_ID)
                .remove(KEY_ROLE_NAME)
                .remove(KEY_ROLE_LEVEL)
                .apply();
    }

    public boolean isAuthenticated(Context context) {
        return prefs(context).getBoolean(KEY_AUTHENTICATED, false);
    }

    public UserType getUserType(Context context) {
        // toUserType turns the stored name back into the enum: "FACEBOOK_TYPE" gives
        // FACEBOOK_TYPE, while the "" of an empty store gives NULL_TYPE.
        return UserType.toUserType(getString(context, KEY_USER_TYPE));
    }

    public String getAccountId(Context context) {
        return getString(context, KEY_ACCOUNT_ID);
    }

    public String getAccountName(Context context) {
        return getString(context, KEY_ACCOUNT_NAME);
    }

    public boolean isRealNameVerified(Context context) {
        return prefs(context).getBoolean(KEY_REAL_NAME_VERIFIED, false);
    }

    public void setRealNameVerified(Context context, boolean verified) {
        prefs(context).edit().putBoolean(KEY_REAL_NAME_VERIFIED, verified).apply();
    }

    public String getPhoneNumber(Context context) {
        return getString(context, KEY_PHONE_NUMBER);
    }

    public String getEmail(Context context) {
        return getString(context, KEY_EMAIL);
    }

    public String getNickname(Context context) {
        return getString(context, KEY_NICKNAME);
    }

    public String getServerId(Context context) {
        return getString(context, KEY_SERVER_ID);
    }

    public String getRoleName(Context context) {
        return getString(context, KEY_ROLE_NAME);
    }

    public String getRoleId(Context context) {
        return getString(context, KEY_ROLE_ID);
    }

    public String getRoleLevel(Context context) {
        return getString(context, KEY_ROLE_LEVEL);
    }

    public String getSessionKey(Context context) {
        return getString(context, KEY_SESSION_KEY);
    }

    public void saveSessionKey(Context context, String sessionKey) {
        putString(context, KEY_SESSION_KEY, sessionKey);
    }

    /**
     * The int getters here and below return 0 when the entry was never saved, so callers cannot
     * tell an unset value from a saved 0.
     */
    public int getLanguageType(Context context) {
        return prefs(context).getInt(KEY_LANGUAGE_TYPE, 0);
    }

    public void saveLanguageType(Context context, int languageType) {
        putInt(context, KEY_LANGUAGE_TYPE, languageType);
    }

    public String getThirdPlatform(Context context) {
        return getString(context, KEY_THIRD_PLATFORM);
    }

    public void saveThirdPlatform(Context context, String thirdPlatform) {
        putString(context, KEY_THIRD_PLATFORM, thirdPlatform);
    }

    public int getFirstLaunch(Context context) {
        return prefs(context).getInt(KEY_FIRST_LAUNCH, 0);
    }

    public void saveFirstLaunch(Context context, int firstLaunch) {
        putInt(context, KEY_FIRST_LAUNCH, firstLaunch);
    }

    public int getDeepLinkStatus(Context context) {
        return prefs(context).getInt(KEY_DEEP_LINK_STATUS, 0);
    }

    public void saveDeepLinkStatus(Context context, int deepLinkStatus) {
        putInt(context, KEY_DEEP_LINK_STATUS, deepLinkStatus);
    }

    public String getDeepLinkUrl(Context context) {
        return getString(context, KEY_DEEP_LINK_URL);
    }

    public void saveDeepLinkUrl(Context context, String deepLinkUrl) {
        putString(context, KEY_DEEP_LINK_URL, deepLinkUrl);
    }

    public void saveVersionCode(Context context, int versionCode) {
        putInt(context, KEY_VERSION_CODE, versionCode);
    }

    public String getGpid(Context context) {
        return getString(context, KEY_GPID);
    }

    public void saveGpid(Context context, String gpid) {
        putString(context, KEY_GPID, gpid);
    }
}
