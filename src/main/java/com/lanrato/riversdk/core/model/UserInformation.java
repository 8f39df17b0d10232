/*
 * Keeps the signed-in player's account, role and launch state in one process-wide instance, backed
 * by the persistent store LogSwitcher. Every string getter except getToken, plus getUserType,
 * getLanguageType, getFirstLaunch and getDeepLinkStatus, falls back to the store when the
 * in-memory value is unset and caches what it reads. isAuthenticated and isRealNameVerified reread
 * the store on every call. Store access waits until init supplies a context; before that, reads
 * and writes touch memory only, except the deep-link setters, which use the context passed to
 * them.
 */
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

	/**
	 * Double-checked locking: volatile publishes the built instance, and the empty byte array
	 * serves only as the monitor.
	 */
	private static volatile UserInformation instance;
	private boolean initialized = false;
	private static byte[] instanceLock = new byte[0];

	/**
	 * Application context from init; store reads and most writes are skipped while it is null.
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
	// 区服ID
	private String serverId;
	// 角色名
	private String roleName;
	// 角色ID
	private String roleId;
	// 角色等级
	private String roleLevel;
	private String sessionKey = "";
	// 语言类型
	private int languageType = 0;
	private String thirdPlatform = "";
	/**
	 * -1 marks firstLaunch and deepLinkStatus as not yet loaded from the store.
	 */
	private int firstLaunch = -1;
	private int deepLinkStatus = -1;

	private String deepLinkUrl = "";

	/**
	 * Never loaded from the store; getVersionCode returns -1 until setVersionCode runs in this
	 * process.
	 */
	private int versionCode = -1;

	private LogSwitcher loginStore;

	private UserInformation() {
		// Runs while loginStore and context are still null, so only the fields are reset and the
		// store is left alone.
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

	public void init(Context context) {
		// Only the first context is kept; later calls with another context do not replace it.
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
	 * sessionKey, languageType, thirdPlatform, firstLaunch, deepLinkStatus, deepLinkUrl and
	 * versionCode are left unchanged in memory.
	 */
	public void clearUserInfo() {
		// NULL_TYPE, not null, so getUserType's store fallback is not triggered after a clear.
		userType = UserType.NULL_TYPE;
		authenticated = false;
		accountName = null;
		accountId = null;
		token = null;
		realNameVerified = false;

		phoneNumber = null;
		email = null;
		nickname = null;
		serverId = null;
		roleId = null;
		roleName = null;
		roleLevel = null;
		// The store is cleared only once init has supplied a context.
		if (loginStore != null && context != null) {
			loginStore.clear(context);
		}
	}

	public UserType getUserType() {
		// Since the constructor and clearUserInfo set NULL_TYPE, the store is consulted here only
		// after setUserType(null).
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

	public boolean isAuthenticated() {
		// The store value overrides memory whenever a context is set, so a setAuthenticated(true)
		// not also saved through LogSwitcher is replaced on the next read.
		if (loginStore != null && context != null) {
			this.authenticated = loginStore.isAuthenticated(context);
		}
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public String getAccountId() {
		// An empty or null id triggers a store read whose result is cached; the string getters
		// below, except getToken, follow the same pattern.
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
	 * Memory only: a token is never loaded from or written to the store here.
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

	/**
	 * Writes memory and the store together, so isRealNameVerified, which rereads the store,
	 * returns the value just set.
	 */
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

	public String getServerId() {
		if (StringUtils.isEmpty(serverId)) {
			if (loginStore != null && context != null) {
				serverId = loginStore.getServerId(context);
			}
		}
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleName() {
		if (StringUtils.isEmpty(roleName)) {
			if (loginStore != null && context != null) {
				roleName = loginStore.getRoleName(context);
			}
		}
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleId() {
		if (StringUtils.isEmpty(roleId)) {
			if (loginStore != null && context != null) {
				roleId = loginStore.getRoleId(context);
			}
		}
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleLevel() {
		if (StringUtils.isEmpty(roleLevel)) {
			if (loginStore != null && context != null) {
				roleLevel = loginStore.getRoleLevel(context);
			}
		}
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getSessionKey() {
		// The initial "" makes the first read after init load the stored key.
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

	public int getLanguageType() {
		// 0 is treated as not loaded, so a stored language type of 0 is reread from the store on
		// each call.
		if (languageType == 0) {
			if (loginStore != null && context != null) {
				languageType = loginStore.getLanguageType(context);
			}
		}
		return languageType;
	}

	public void setLanguageType(int languageType) {
		this.languageType = languageType;
		if (loginStore != null && context != null) {
			loginStore.saveLanguageType(context, languageType);
		}
	}

	public String getThirdPlatform() {
		if (StringUtils.isEmpty(thirdPlatform)) {
			if (loginStore != null && context != null) {
				thirdPlatform = loginStore.getThirdPlatform(context);
			}
		}
		return thirdPlatform;
	}

	public void setThirdPlatform(String thirdPlatform) {
		this.thirdPlatform = thirdPlatform;
		if (loginStore != null && context != null) {
			loginStore.saveThirdPlatform(context, this.thirdPlatform);
		}
	}

	/**
	 * -1 marks the value as not yet loaded. After setFirstLaunch(0) it is no longer reloaded.
	 */
	public int getFirstLaunch() {
		if (firstLaunch == -1) {
			if (loginStore != null && context != null) {
				firstLaunch = loginStore.getFirstLaunch(context);
			}
		}
		return this.firstLaunch;
	}

	public void setFirstLaunch(int firstLaunch) {
		this.firstLaunch =firstLaunch;
		if (loginStore != null && context != null) {
			loginStore.saveFirstLaunch(context, firstLaunch);
		}
	}

	public int getDeepLinkStatus() {
		if (deepLinkStatus == -1) {
			if (loginStore != null && context != null) {
				deepLinkStatus = loginStore.getDeepLinkStatus(context);
			}
		}
		return deepLinkStatus;
	}

	/**
	 * Uses the ctx argument rather than the init context, so it persists even before init; a null
	 * ctx updates memory only.
	 */
	public void setDeepLinkStatus(Context ctx, int deepLinkStatus) {
		this.deepLinkStatus = deepLinkStatus;
		if (loginStore != null && ctx != null) {
			loginStore.saveDeepLinkStatus(ctx, deepLinkStatus);
		}
	}

	public String getDeepLinkUrl() {
		if (StringUtils.isEmpty(deepLinkUrl)) {
			if (loginStore != null && context != null) {
				deepLinkUrl = loginStore.getDeepLinkUrl(context);
			}
		}
		return deepLinkUrl;
	}

	/**
	 * Persists through ctx in the same way as setDeepLinkStatus.
	 */
	public void setDeepLinkUrl(Context ctx, String deepLinkUrl) {
		this.deepLinkUrl = deepLinkUrl;
		if (loginStore != null && ctx != null) {
			loginStore.saveDeepLinkUrl(ctx, this.deepLinkUrl);
		}
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		// Persisted, but this class never reads it back; getVersionCode returns only the in-memory
		// value.
		this.versionCode = versionCode;
		if (loginStore != null && context != null) {
			loginStore.saveVersionCode(context, this.versionCode);
		}
	}

	/**
	 * Clears first, then resets the deep-link status and URL only when no deep-link URL is known.
	 * firstLaunch is always set to 0.
	 */
	public void resetAndClear(Context ctx) {
		clearUserInfo();
		// This calls the field directly, not getDeepLinkUrl, so a URL held only in storage does
		// not count here.
		if(StringUtils.isEmpty(deepLinkUrl)) {
			// Runs after clearUserInfo, which leaves deepLinkUrl untouched, so a URL set earlier
			// in this process keeps its status.
			setDeepLinkStatus(ctx, 0);
			setDeepLinkUrl(ctx,"");
		}
		// Saved through the store as well, so RequestEntity sends isFirst as "0" from then on.
		setFirstLaunch(0);
	}

}
