/*
 * Keeps login data through four abstract string and boolean accessors that a subclass backs with
 * real storage, and leaves saveLoginInfo to the subclass too. The base class maps each value to a
 * fixed key: last user name and password, last user type, one auto-login flag, and the account
 * history as a JSON array of account and password objects. saveUserInfo instead writes the
 * logged-in user into the UserInformation singleton.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.AccountInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 登录数据存储：记住的账号密码、历史账号、上次登录类型和自动登录标记。
 * 与UserInformation的用户存储分开保存，初始化清除用户信息时不受影响
 */
public abstract class BaseLoginDao {

    public static final String TAG = "BaseLoginDao";

    /**
     * Values saved under a key name can be read back only while the name stays the same.
     */
    private static final String KEY_USERNAME = "PREF_LOGIN_USERNAME";
    private static final String KEY_PASSWORD = "PREF_LOGIN_PASSWORD";
    private static final String KEY_USER_TYPE = "PREF_LOGIN_USER_TYPE";
    private static final String KEY_AUTO_LOGIN = "PREF_LOGIN_AUTO_LOGIN";
    private static final String KEY_ACCOUNT_LIST = "PREF_LOGIN_ACCOUNT_LIST";

    protected BaseLoginDao() {
    }

    public abstract void putBoolean(Context context, String key, boolean value);

    public abstract boolean getBoolean(Context context, String key, boolean defaultValue);

    public abstract String getString(Context context, String key, String defValue);

    public abstract void putString(Context context, String key, String value);

    /**
     * 登录成功后保存登录信息
     */
    public abstract void saveLoginInfo(Context context, String name, String pass, UserType uType);

    public void saveUsername(Context context, String name) {
        putString(context, KEY_USERNAME, name);
    }

    public void savePassword(Context context, String pass) {
        putString(context, KEY_PASSWORD, pass);
    }

    public String getLastUsername(Context context) {
        return getString(context, KEY_USERNAME, "");
    }

    public String getLastPassword(Context context) {
        return getString(context, KEY_PASSWORD, "");
    }

    /**
     * The saved-account getters and setters use the same keys as the last user name and password,
     * so either pair reads what the other wrote.
     */
    public String getSavedAccount(Context context) {
        return getLastUsername(context);
    }

    public String getSavedPassword(Context context) {
        return getLastPassword(context);
    }

    public void setSavedAccount(Context context, String account) {
        saveUsername(context, account);
    }

    public void setSavedPassword(Context context, String password) {
        savePassword(context, password);
    }

    public void saveUserType(Context context, UserType userType) {
        // A null type is stored as an empty string, the same value getLastUserType returns when
        // nothing was saved.
        putString(context, KEY_USER_TYPE, userType == null ? "" : userType.toString());
    }

    public void setLastUserType(Context context, UserType userType) {
        saveUserType(context, userType);
    }

    public String getLastUserType(Context context) {
        return getString(context, KEY_USER_TYPE, "");
    }

    public void setLoggedIn(Context context, boolean loggedIn) {
        putBoolean(context, KEY_AUTO_LOGIN, loggedIn);
    }

    public void setAutoLogin(Context context, boolean autoLogin) {
        putBoolean(context, KEY_AUTO_LOGIN, autoLogin);
    }

    public boolean isAutoLoginEnabled(Context context) {
        // Reads the single flag written by both setAutoLogin and setLoggedIn; false when neither
        // has run.
        return getBoolean(context, KEY_AUTO_LOGIN, false);
    }

    /**
     * 清除本次登录的记录（自动登录标记和登录类型），记住的账号密码保留
     */
    public void clearLoginData(Context context) {
        setAutoLogin(context, false);
        // Stores the string of UserType.NULL_TYPE, not an empty one, so getLastUserType returns
        // that string afterwards.
        saveUserType(context, UserType.NULL_TYPE);
    }

    /**
     * 把账号加入历史账号列表（最近的在前）
     */
    public void saveAccount(Context context, String name, String pass) {
        ArrayList<AccountInfo> list = getAccountList(context);
        // Removing earlier entries for the name keeps one entry per account and moves it to the
        // front: [b, a] after saveAccount(a) becomes [a, b], holding a's new password.
        removeFromList(list, name);
        list.add(0, new AccountInfo(name, pass));
        saveAccountList(context, list);
    }

    public void removeAccount(Context context, String account) {
        ArrayList<AccountInfo> list = getAccountList(context);
        removeFromList(list, account);
        saveAccountList(context, list);
    }

    public ArrayList<AccountInfo> getAccountList(Context context) {
        ArrayList<AccountInfo> list = new ArrayList<AccountInfo>();
        String json = getString(context, KEY_ACCOUNT_LIST, "");
        // Nothing stored gives an empty list, never null.
        if (StringUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString gives an empty string for a missing field.
                list.add(new AccountInfo(item.optString("account"), item.optString("password")));
            }
        } catch (JSONException e) {
            // Text that is not a JSON array gives an empty list; an element that is not an object
            // stops parsing, and the entries read before it are returned.
            LogHelper.e(TAG, "getAccountList error:" + e.toString());
        }
        return list;
    }

    private void removeFromList(ArrayList<AccountInfo> list, String account) {
        // Walking backwards keeps indexes valid after each removal, so every matching entry is
        // removed, not only the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (StringUtils.isEqual(list.get(i).getAccount(), account)) {
                list.remove(i);
            }
        }
    }

    private void saveAccountList(Context context, ArrayList<AccountInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (AccountInfo info : list) {
                JSONObject item = new JSONObject();
                item.put("account", info.getAccount());
                item.put("password", info.getPassword());
                array.put(item);
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "saveAccountList error:" + e.toString());
        }
        // The whole list is rewritten on each change; an empty list is stored as "[]".
        putString(context, KEY_ACCOUNT_LIST, array.toString());
    }

    /**
     * 登录成功后记录当前登录的用户，UserInformation据此回答是否登录、用户类型、账号ID和账号名
     */
    public void saveUserInfo(Context context, UserType userType, JSONObject data) {
        // A null data object still marks the user as authenticated, with empty ID and name;
        // optString also gives empty strings for missing keys.
        String accountId = data == null ? "" : data.optString("ID");
        String accountName = data == null ? "" : data.optString("LOGIN_NAME");

        UserInformation userInformation = UserInformation.getInstance();
        userInformation.setUserType(userType);
        userInformation.setAccountId(accountId);
        userInformation.setAccountName(accountName);
        userInformation.setAuthenticated(true);
        // The same type, ID and name go on to LogSwitcher after the singleton is updated.
        new LogSwitcher().saveUserInfo(context, userType, accountId, accountName);
    }
}
