/*
 * Gathers device, app and configuration values into one process-wide instance so that each
 * RequestEntity can copy them without querying the system again. init captures everything in one
 * pass and marks the instance initialized; initIfNeeded skips a second pass until resetInitialized
 * clears the flag. The gpid is the one value that may arrive later: loadGpid takes the cached copy
 * from LogSwitcher or fetches it on a TaskExecutor thread and saves it through setGpid.
 * getSdkConfig and getSdkBundle refill themselves from the saved config text and context when
 * found empty.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.BundleUtils;
import com.lanrato.riversdk.common.utils.ConfigParser;
import com.lanrato.riversdk.common.utils.DeviceInfo;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.PackageInfoUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.SystemInfoCollector;
import com.lanrato.riversdk.common.utils.SystemUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.login.dao.LogSwitcher;

/**
 * SDK运行过程中所需要的信息通过该类进行统一管理
 */
@SuppressWarnings("FieldCanBeLocal")
public class SdkInformation {

    public static final String SDK_INFORMATION_NAME = "SDKInformation";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile SdkInformation instance;
    /**
     * Set only as init's last step, so if any earlier step throws the flag stays false and
     * initIfNeeded runs init again.
     */
    private boolean initialized = false;
    private static Context appContext;
    /**
     * Static copies of init's arguments, kept so getSdkConfig and getSdkBundle can rebuild an
     * empty map or bundle later.
     */
    private static String configJson = "";

    private LogSwitcher loginStore;

    private String deviceKey = "";//设备标识
    private String phoneModel = "";//手机型号
    private String encryptedDeviceId = "";//android id，经过加密的id
    private String rawDeviceId = "";//android id，未加密
    private String imei = "";//IMEI信息
    /**
     * volatile because the background task in loadGpid writes it while request-building threads
     * read it.
     */
    private volatile String gpid = "";//gpid
    private String netType = "";//网络类型
    private String mac = "";//mac
    private String timeZone = "";//时区
    private String ratio = "";//ratio
    private String batteryLevel = "";//电池信息
    private String language = "";//语言
    private String country = "";//国家
    private String osVersion = "";//系统版本
    private String customUserId = "";//自定义用户ID
    private String ptCode = "";//从插件配置里获取的ptCode
    private String packageName = "";//PackageName
    private String packageVersion = "";//PackageVersion
    /**
     * Both containers are cleared and refilled rather than replaced, so a reference obtained from
     * the getters stays the live one.
     */
    private DataMap sdkConfig = new DataMap();//配置文件信息
    private DataBundle sdkBundle = new DataBundle();//插件配置信息

	/**
	 * Defaults used until init reads them from the riversdk_platform_version_* resources.
	 */
	private String sdkVersionName = "1.0";//riversdk_platform_version_name
    private String sdkVersionCode = "1";//riversdk_platform_version_code

    private SdkInformation() {
		loginStore = new LogSwitcher();
    }

    public static SdkInformation getInstance() {
        if (instance == null) {
            synchronized (SdkInformation.class) {
                if (instance == null) {
                    instance = new SdkInformation();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK各种运行需要的信息，统一在这里进行管理
     */
    public void init(Context context, String config) {

        // The application context is stored so that a shorter-lived context passed in is not held
        // by this singleton.
        appContext = context.getApplicationContext();
        configJson = config;
        deviceKey = DeviceInfo.getDevicePlate();
        phoneModel = DeviceInfo.getPhoneModel();
        rawDeviceId = DeviceInfo.getAndroidId(context);
        // Must follow the read of rawDeviceId, since the encrypted id is derived from it.
        encryptedDeviceId = EncryptUtil.encrypt(rawDeviceId);
        imei = DeviceInfo.getImei(context);
        netType = SystemUtils.getNetType(context);
        mac = AppInfoUtils.getMac(context);
        timeZone = DeviceInfo.getTimeZone();
        ratio = PackageInfoUtils.getRatio(context);
        batteryLevel = DeviceInfo.getBattery(context);
        language = DeviceInfo.getLanguage();
        country = DeviceInfo.getCountry();
        osVersion = DeviceInfo.getOsVersion();
        customUserId = new SystemInfoCollector(context).collect().toString();
        // Cleared first so a repeated init does not keep keys from an earlier config.
        sdkConfig.clear();
        sdkConfig.putAll(ConfigParser.parseConfig(config));
        packageName = AppInfoUtils.getPackageName(context);
        sdkBundle.clear();
        sdkBundle.putBundle(BundleUtils.getMetaDataBundle(context));
        packageVersion = AppInfoUtils.getPackageVersion(context);
        // Depends on sdkConfig having been refilled above.
        ptCode = sdkConfig.getStringData("PTCODE");
        // Resources.getInteger throws Resources.NotFoundException for an id with no resource,
        // which aborts init before initialized is set.
        sdkVersionCode = String.valueOf(context.getResources().getInteger(
                ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        sdkVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");

        // The gpid may still be empty when init returns, because it can be filled in later on a
        // background thread.
        loadGpid(context);
        initialized = true;
    }

    /**
     * 获取设备标识（devicePlate）
     */
    public String getDeviceKey() {
        return deviceKey;
    }
    /**
     * 获取Android的device id
     * @return  加密后的Android id
     */
    public String getEncryptedDeviceId() {
        return encryptedDeviceId;
    }
    /**
     * 获取Android的device id
     * @return  Android id
     */
    public String getRawDeviceId() {
        return rawDeviceId;
    }
    /**
     * 获取序列号信息(IMEI信息)
     *
     * @return 返回IMEI信息
     */
    public String getImei() {
        return imei;
    }

    /**
     * 获取gpid
     */
    public String getGpid() {
        return gpid;
    }

    /**
     * 获取网络类型
     */
    public String getNetType() {
        return netType;
    }

    /**
     * 获取mac
     */
    public String getMac() {
        return mac;
    }
    /**
     * 获取ratio
     */
    public String getRatio() {
        return ratio;
    }
    /**
     * 获取电池信息
     */
    public String getBatteryLevel() {
        return batteryLevel;
    }
    /**
     * 获取语言
     */
    public String getLanguage() {
        return language;
    }
    /**
     * 获取国家
     */
    public String getCountry() {
        return country;
    }
    /**
     * 获取系统版本
     */
    public String getOsVersion() {
        return osVersion;
    }
    /**
     * 获取时区
     */
    public String getTimeZone() {
        return timeZone;
    }
    /**
     * 获取包名，相当于packageName
     */
    public String getPackageName() {
        return packageName;
    }
    /**
     * 获取配置文件信息，为空时重新解析
     */
    public DataMap getSdkConfig() {
        // Refills only when empty and only from a non-empty configJson, so before init this
        // returns an empty map and tries again on every call.
        if (sdkConfig.size() == 0) {
            if (StringUtils.isNotEmpty(configJson)) {
                sdkConfig.putAll(ConfigParser.parseConfig(configJson));
            }
        }

        return sdkConfig;
    }

    /**
     * 获取bundle的值
     */
    public DataBundle getSdkBundle() {
        // Refills only while empty and after init has stored appContext; DataBundle.putBundle
        // skips a null or empty bundle, so an empty result is re-queried on each call.
        if (sdkBundle.size() == 0) {
            if (appContext != null) {
                sdkBundle.putBundle(BundleUtils.getMetaDataBundle(appContext));
            }
        }

        return sdkBundle;
    }
    /**
     * 获取应用程序的版本信息，相当于packageVersion
     */
    public String getPackageVersion() {
        return packageVersion;
    }
    /**
     * 自定义用户ID
     */
    public String getCustomUserId() {
        return customUserId;
    }
    /**
     * 获取ptCode
     */
    public String getPtCode() {
        return ptCode;
    }

    /**
     * 获取手机型号
     */
    public String getPhoneModel() {
        return phoneModel;
    }
    /**
     * 获取SDK版本名
     */
    public String getSdkVersionName() {
        return sdkVersionName;
    }

    /**
     * 获取SDK 版本号
     */
    public String getSdkVersionCode() {
        return sdkVersionCode;
    }

    /**
     * Updates the in-memory value and persists it, so later launches take the cached path in
     * loadGpid.
     */
    public void setGpid(Context context, String gpid) {
        // Also called from the TaskExecutor thread in loadGpid.
        this.gpid = gpid;
        loginStore.saveGpid(context, gpid);
    }

    /**
     * 未初始化过时重新初始化
     */
    public void initIfNeeded(Context context, String config) {
        // The config argument is ignored once init has completed; resetInitialized must run first
        // for a new one to be applied.
        if (!initialized) {
            init(context, config);
        }
    }

    // 本地没有缓存时在后台获取并保存
    private void loadGpid(final Context context) {
        String savedGpid = loginStore.getGpid(context);
        // An empty cached value triggers the background fetch; if IdUtils returns empty too, the
        // empty value is saved and the next init fetches again.
        if (StringUtils.isEmpty(savedGpid)) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    setGpid(context, IdUtils.getGpid(context));
                }
            });
        } else {
            // The cached value is used directly and not refreshed during this run.
            this.gpid = savedGpid;
        }
    }

    /**
     * Writes the language field, which is sent as the language parameter.
     */
    public void setLanguage(String language) {
		// Held in memory only; the next init overwrites it with DeviceInfo.getLanguage().
		this.language = language;
    }
    /**
     * 重置初始化状态
     */
    public void resetInitialized() {
        // Only the flag is cleared; the captured values remain until the next initIfNeeded runs
        // init again.
        initialized = false;
    }
}
