/*
 * Lazily created singleton that keeps login flags, the float view URL and its function data in one
 * preferences file, PREF_FILE_NAME. It does this by sending the overridden boolean and string
 * accessors to that file. getInstance uses double-checked locking on a volatile field, so
 * concurrent first calls still build a single instance. Role details go to the in-memory
 * UserInformation and to LogSwitcher, not to this file.
 */
package com.lanrato.riversdk.gm99.login.prefs;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.dao.BaseLoginDao;
import com.lanrato.riversdk.core.login.dao.LogSwitcher;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.google.gson.Gson;

public class LoginDao extends BaseLoginDao {
	public static final String TAG = "GM99LoginDao";
	
	public static final String PREF_FILE_NAME = "RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME";
	
	private static volatile LoginDao instance = null;

	private LoginDao() {
	}

	public static LoginDao getInstance() {
		if (instance == null) {
			synchronized (LoginDao.class) {
				if (instance == null) {
					instance = new LoginDao();
				}
			}
		}
		return instance;
	}

	public boolean isRecordUserInfo(Context context) {
		// Defaults to true, so credentials are recorded until this is set to false.
		return getBoolean(context, "RECORD_RECORD_USER_INFO", true);
	}

	public void setRecordUserInfo(Context context, boolean isRecord) {
		putBoolean(context, "RECORD_RECORD_USER_INFO", isRecord);
	}

	/**
	 * 是否同意隐私协议
	 */
	public boolean isAgreePrivacy(Context context) {
		// Defaults to false, so nothing stored yet counts as not agreed.
		return getBoolean(context, "PREF_IS_AGREE_PRIVACY", false);
	}

	public void setAgreePrivacy(Context context, boolean agree) {
		putBoolean(context, "PREF_IS_AGREE_PRIVACY", agree);
	}


	/**
	 * 是否展示协议或隐私
	 */
	public boolean isShowPrivacy(Context context) {
		// Defaults to false when the key has never been written.
		return getBoolean(context, "PREF_IS_SHOW_PRIVACY", false);
	}

	public void setShowPrivacy(Context context, boolean show) {
		putBoolean(context, "PREF_IS_SHOW_PRIVACY", show);
	}

	/**
	 * 存储悬浮球url
	 */
	public void setFloatViewUrl(Context context, String url) {
		putString(context, "PREF_FLOAT_VIEW_URL", url);
	}

	/**
	 * 获取悬浮球url
	 */
	public String getFloatViewUrl(Context context) {
		// Returns an empty string when nothing has been stored.
		return getString(context, "PREF_FLOAT_VIEW_URL", "");
	}

	/**
	 * 以JSON形式存储悬浮球的FunctionInfo，为null时存空字符串
	 */
	public void setFloatViewFunInfo(Context context, FunctionInfo functionInfo) {
		if (functionInfo != null) {
			String funJson = new Gson().toJson(functionInfo);
			putString(context, "PREF_FLOAT_VIEW_FUN_INFO", funJson);
		} else {
			// An empty string stands for no data, which getFloatViewFunInfo turns back into null.
			putString(context, "PREF_FLOAT_VIEW_FUN_INFO", "");
		}
	}

	/**
	 * 获取悬浮球的FunctionInfo，未存储或解析失败时返回null
	 */
	public FunctionInfo getFloatViewFunInfo(Context context) {
		String funJson = getString(context, "PREF_FLOAT_VIEW_FUN_INFO", "");
		if (StringUtils.isEmpty(funJson)) {
			return null;
		}

		try {
			return new Gson().fromJson(funJson, FunctionInfo.class);
		} catch (Exception e) {
			// A parse failure is logged and falls through to the null below, so callers see the
			// same result as for nothing stored.
			e.printStackTrace();
			LogHelper.e(TAG, "getFloatViewFunInfo error:" + e.toString());
		}
		return null;
	}

	/**
	 * 存储当前角色（区服ID、角色ID、角色名、角色等级），UserInformation以serverId、roleId、roleName、roleLevel读取
	 */
	public void saveRoleInfo(Context context, String serverId, String roleId, String roleName, String roleLevel) {
		UserInformation.getInstance().setServerId(serverId);
		UserInformation.getInstance().setRoleId(roleId);
		UserInformation.getInstance().setRoleName(roleName);
		UserInformation.getInstance().setRoleLevel(roleLevel);
		// The in-memory fields are set first, then LogSwitcher receives the same four values.
		new LogSwitcher().saveRoleInfo(context, serverId, roleId, roleName, roleLevel);
	}

	/**
	 * 当前选择的角色ID，未选择角色时为空
	 */
	public String getSelectedRole(Context context) {
		// Returns whatever UserInformation currently holds, not anything read from this
		// preferences file.
		return UserInformation.getInstance().getRoleId();
	}

	/**
	 * 保存登录信息
	 */
	@Override
    public void saveLoginInfo(Context context, String name, String pass, UserType uType) {
		// Credentials are stored only for a NORMAL_TYPE login with a non-empty name and password
		// while recording is on. Other account types, or recording turned off, skip them, but the
		// user type and the logged-in flag are saved in every case.
		if (UserType.NORMAL_TYPE == uType && StringUtils.isNotEmpty(name)
				&& StringUtils.isNotEmpty(pass)
				&& isRecordUserInfo(context)) {
			saveUsername(context, name);
			savePassword(context, pass);
			saveAccount(context, name, pass);
		}

		saveUserType(context, uType);
		setLoggedIn(context, true);
	}

	@Override
	public void putBoolean(Context context, String key, boolean value) {
		// All four overrides pass PREF_FILE_NAME, so every key read or written through them goes
		// to that one preferences file.
		PreferenceUtils.putBoolean(context, PREF_FILE_NAME, key, value);
	}

	@Override
	public boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		return PreferenceUtils.getBoolean(context, PREF_FILE_NAME, key, defaultValue);
	}

	@Override
	public String getString(Context context, String key, String defValue) {
		return PreferenceUtils.getString(context, PREF_FILE_NAME, key, defValue);
	}

	@Override
	public void putString(Context context, String key, String value) {
		PreferenceUtils.putString(context, PREF_FILE_NAME, key, value);
	}

}
