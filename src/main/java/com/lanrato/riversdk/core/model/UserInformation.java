package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.dao.LogSwitcher;
import com.lanrato.riversdk.core.login.model.UserType;

/**
 * 当前登录玩家信息
 */
public class UserInformation {

	public static final String USER_INFORMATION_NAME = "UserInformation";

	private static volatile UserInformation instance;
	private boolean initialized = false;
	/**
	 * Zero-length array used only as the monitor object for creating the singleton.
	 */
	private static byte[] instanceLock = new byte[0];

	/**
	 * Stays null until init. Until then, every lazy load from and write to loginStore is skipped.
	 */
	private Context context;

	private UserType userType;// 当前登录类型
	private boolean authenticated;
	// 账号ID
	private String accountId;
	// 手机号
	private String phoneNumber;
	// 邮箱
	private String email;
	// 昵称
	private String nickname;
	// 是否实名
	private boolean realNameVerified;
	// 身份票据
	private String token;
	// 用户名
	private String accountName;
	// 头像url
	private String avatarUrl;
	// 生日
	private String birthday;
	// 区域
	private String region;
	// 性别
	private String gender;
	private String sessionKey = "";
	// 登录类型
	private int loginType = 0;
	private String lastUserId = "";
	private int age = -1;
	private int status = -1;

	private String country = "";

	private int versionCode = -1;

	private LogSwitcher loginStore;

	/**
	 * Runs clearUserInfo before loginStore and context exist, so nothing persisted is cleared at
	 * creation time.
	 */
	private UserInformation() {
		this.clearUserInfo();
		loginStore = new LogSwitcher();
	}

	public static UserInformation getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new UserInformation();
				}
			}
		}
		return instance;
	}

	/**
	 * Keeps the first context it is given. Later calls with a different context do not replace it.
	 */
	public void init(Context context) {
		if (this.context == null) {
			this.context = context.getApplicationContext();
		}

		if(loginStore == null)
			loginStore = new LogSwitcher();

		if (initialized)
			return;
	}

	/**
	 * Resets the in-memory fields and, once init has run, clears the persisted login data.
	 * sessionKey, loginType, lastUserId, age, status, country and versionCode are left unchanged
	 * in memory.
	 */
	public void clearUserInfo() {
		userType = UserType.NULL_TYPE;
		authenticated = false;
		accountName = null;
		accountId = null;
		token = null;
		realNameVerified = false;

		phoneNumber = null;
		email = null;
		nickname = null;
		avatarUrl = null;
		region = null;
		birthday = null;
		gender = null;
		if (loginStore != null && context != null) {
			loginStore.clear(context);
		}
	}

	/**
	 * clearUserInfo sets NULL_TYPE rather than null, so after a clear this does not reload from
	 * storage.
	 */
	public UserType getUserType() {
		if (userType == null) {
			if (loginStore != null && context != null) {
				userType = loginStore.getUserType(context);
			}
		}
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	/**
	 * Once a context exists, the stored value overrides whatever setAuthenticated set, because the
	 * setter does not persist.
	 */
	public boolean isAuthenticated() {
		if (loginStore != null && context != null) {
			this.authenticated = loginStore.isAuthenticated(context);
		}
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	/**
	 * The getters in this pattern reload from storage whenever the field is null or empty. A value
	 * cleared in memory comes back if it is still stored.
	 */
	public String getAccountId() {
		if (StringUtils.isEmpty(accountId)) {
			if (loginStore != null && context != null) {
				accountId = loginStore.getAccountId(context);
			}
		}
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * Held only in memory. It is never persisted or reloaded.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAccountName() {
		if (StringUtils.isEmpty(accountName)) {
			if (loginStore != null && context != null) {
				accountName = loginStore.getAccountName(context);
			}
		}
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public boolean isRealNameVerified() {
		if (loginStore != null && context != null) {
			this.realNameVerified = loginStore.isRealNameVerified(context);
		}
		return realNameVerified;
	}

	public void setRealNameVerified(boolean realNameVerified) {
		this.realNameVerified = realNameVerified;
		if (loginStore != null && context != null) {
			loginStore.setRealNameVerified(context, realNameVerified);
		}
	}

	public String getPhoneNumber() {
		if (StringUtils.isEmpty(phoneNumber)) {
			if (loginStore != null && context != null) {
				phoneNumber = loginStore.getPhoneNumber(context);
			}
		}
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		if (StringUtils.isEmpty(email)) {
			if (loginStore != null && context != null) {
				email = loginStore.getEmail(context);
			}
		}
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickname() {
		if (StringUtils.isEmpty(nickname)) {
			if (loginStore != null && context != null) {
				nickname = loginStore.getNickname(context);
			}
		}
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarUrl() {
		if (StringUtils.isEmpty(avatarUrl)) {
			if (loginStore != null && context != null) {
				avatarUrl = loginStore.getAvatarUrl(context);
			}
		}
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getBirthday() {
		if (StringUtils.isEmpty(birthday)) {
			if (loginStore != null && context != null) {
				birthday = loginStore.getBirthday(context);
			}
		}
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getRegion() {
		if (StringUtils.isEmpty(region)) {
			if (loginStore != null && context != null) {
				region = loginStore.getRegion(context);
			}
		}
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getGender() {
		if (StringUtils.isEmpty(gender)) {
			if (loginStore != null && context != null) {
				gender = loginStore.getGender(context);
			}
		}
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSessionKey() {
		if (StringUtils.isEmpty(sessionKey)) {
			if (loginStore != null && context != null) {
				sessionKey = loginStore.getSessionKey(context);
			}
		}
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
		if (loginStore != null && context != null) {
			loginStore.saveSessionKey(context, this.sessionKey);
		}
	}

	/**
	 * 0 marks the value as not yet loaded. A stored 0 is therefore read again on every call.
	 */
	public int getLoginType() {
		if (loginType == 0) {
			if (loginStore != null && context != null) {
				loginType = loginStore.getLoginType(context);
			}
		}
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
		if (loginStore != null && context != null) {
			loginStore.saveLoginType(context, loginType);
		}
	}

	public String getLastUserId() {
		if (StringUtils.isEmpty(lastUserId)) {
			if (loginStore != null && context != null) {
				lastUserId = loginStore.getLastUserId(context);
			}
		}
		return lastUserId;
	}

	public void setLastUserId(String lastUserId) {
		this.lastUserId = lastUserId;
		if (loginStore != null && context != null) {
			loginStore.saveLastUserId(context, this.lastUserId);
		}
	}

	/**
	 * -1 marks the value as not yet loaded. After setAge(0) it is no longer reloaded.
	 */
	public int getAge() {
		if (age == -1) {
			if (loginStore != null && context != null) {
				age = loginStore.getAge(context);
			}
		}
		return this.age;
	}

	public void setAge(int age) {
		this.age =age;
		if (loginStore != null && context != null) {
			loginStore.saveAge(context, age);
		}
	}

	public int getStatus() {
		if (status == -1) {
			if (loginStore != null && context != null) {
				status = loginStore.getStatus(context);
			}
		}
		return status;
	}

	/**
	 * Persists through the given context rather than the one kept by init, so this works before
	 * init has run.
	 */
	public void setStatus(Context ctx, int status) {
		this.status = status;
		if (loginStore != null && ctx != null) {
			loginStore.saveStatus(ctx, status);
		}
	}

	public String getCountry() {
		if (StringUtils.isEmpty(country)) {
			if (loginStore != null && context != null) {
				country = loginStore.getCountry(context);
			}
		}
		return country;
	}

	public void setCountry(Context ctx, String country) {
		this.country = country;
		if (loginStore != null && ctx != null) {
			loginStore.saveCountry(ctx, this.country);
		}
	}

	/**
	 * Returns the in-memory value only. It is never read back from storage.
	 */
	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
		if (loginStore != null && context != null) {
			loginStore.saveVersionCode(context, this.versionCode);
		}
	}

	/**
	 * Clears first, then resets status and country only when no country is known. The age is
	 * always set to 0.
	 */
	public void resetAndClear(Context ctx) {
		clearUserInfo();
		// This calls the field directly, not getCountry, so a country held only in storage does
		// not count here.
		if(StringUtils.isEmpty(country)) {
			setStatus(ctx, 0);
			setCountry(ctx,"");
		}
		setAge(0);
	}

}
