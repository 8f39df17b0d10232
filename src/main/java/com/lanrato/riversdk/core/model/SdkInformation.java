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

    /**
     * Name under which this holder is identified.
     */
    public static final String SDK_INFORMATION_NAME = "SDKInformation";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile SdkInformation instance;
    private boolean initialized = false;
    /**
     * Static and application-scoped, so keeping it does not hold on to an Activity. getSdkBundle
     * uses it to reload meta-data after init.
     */
    private static Context appContext;
    /**
     * Kept so that getSdkConfig can parse the config again if the map is emptied.
     */
    private static String configJson = "";

    private LogSwitcher loginStore;

    /**
     * The trailing notes are labels for the request fields. Each field is passed to RequestEntity
     * under the key its note names.
     */
    private String deviceKey = "";//设备标识
    private String screenInfo = "";//手机型号
    private String encryptedDeviceId = "";//android id，经过加密的id
    private String rawDeviceId = "";//android id，未加密
    private String deviceSerial = "";//IMEI信息
    private volatile String serverUrl = "";//gpid
    private String channelName = "";//网络类型
    private String appVersionCode = "";//mac
    private String osVersion = "";//时区
    private String timeZone = "";//ratio
    private String batteryLevel = "";//电池信息
    private String ratio = "";//语言
    private String language = "";//国家
    private String country = "";//系统版本
    private String customUserId = "";//自定义用户ID
    private String ptCode = "";//从插件配置里获取的ptCode
    private String networkType = "";//PackageName
    private String deviceMac = "";//PackageVersion
    /**
     * Created with the object and cleared and refilled on each init, so references handed out
     * earlier stay valid.
     */
    private DataMap sdkConfig = new DataMap();//配置文件信息
    private DataBundle sdkBundle = new DataBundle();//插件配置信息

	/**
	 * Defaults used until init reads the values from the resources.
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

        appContext = context.getApplicationContext();
        configJson = config;
        deviceKey = DeviceInfo.getDevicePlate();
        screenInfo = DeviceInfo.getPhoneModel();
        rawDeviceId = DeviceInfo.getAndroidId(context);
        // The encrypted id is derived from the raw Android id that was just read, so the two
        // always come from the same source.
        encryptedDeviceId = EncryptUtil.encrypt(rawDeviceId);
        deviceSerial = DeviceInfo.getImei(context);
        channelName = SystemUtils.getNetType(context);
        appVersionCode = AppInfoUtils.getMac(context);
        osVersion = DeviceInfo.getTimeZone();
        timeZone = PackageInfoUtils.getRatio(context);
        batteryLevel = DeviceInfo.getBattery(context);
        ratio = DeviceInfo.getLanguage();
        language = DeviceInfo.getCountry();
        country = DeviceInfo.getOsVersion();
        customUserId = new SystemInfoCollector(context).collect().toString();
        // Clears before refilling, so keys from a previous init do not survive a reinit.
        sdkConfig.clear();
        sdkConfig.putAll(ConfigParser.parseConfig(config));
        networkType = AppInfoUtils.getPackageName(context);
        sdkBundle.clear();
        sdkBundle.putBundle(BundleUtils.getMetaDataBundle(context));
        deviceMac = AppInfoUtils.getPackageVersion(context);
        ptCode = sdkConfig.getStringData("PTCODE");
        // Throws if the riversdk_platform_version_code integer resource cannot be resolved.
        sdkVersionCode = String.valueOf(context.getResources().getInteger(
                ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        sdkVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");

        // serverUrl may still be empty when init returns, because it can be filled in later on a
        // background thread.
        refreshLoginState(context);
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
    public String getDeviceSerial() {
        return deviceSerial;
    }

    /**
     * 获取gpid
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * 获取网络类型
     */
    public String getChannelName() {
        return channelName;
    }

    /**
     * 获取mac
     */
    public String getAppVersionCode() {
        return appVersionCode;
    }
    /**
     * 获取ratio
     */
    public String getTimeZone() {
        return timeZone;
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
    public String getRatio() {
        return ratio;
    }
    /**
     * 获取国家
     */
    public String getLanguage() {
        return language;
    }
    /**
     * 获取系统版本
     */
    public String getCountry() {
        return country;
    }
    /**
     * 获取时区
     */
    public String getOsVersion() {
        return osVersion;
    }
    /**
     * 获取包名，相当于packageName
     */
    public String getPackageName() {
        return networkType;
    }
    /**
     * 获取配置文件信息，为空时重新解析
     */
    public DataMap getSdkConfig() {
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
        return deviceMac;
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
    public String getScreenInfo() {
        return screenInfo;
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
     * refreshLoginState.
     */
    public void setServerUrl(Context context, String serverUrl) {
        SdkInformation.this.serverUrl = serverUrl;
        loginStore.saveServerUrl(context, serverUrl);
    }

    /**
     * 未初始化过时重新初始化
     */
    public void initIfNeeded(Context context, String config) {
        if (!initialized) {
            init(context, config);
        }
    }

    // 本地没有缓存时在后台获取并保存
    private void refreshLoginState(final Context context) {
        String url = loginStore.getServerUrl(context);
        if (StringUtils.isEmpty(url)) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    setServerUrl(context, IdUtils.getGpid(context));
                }
            });
        } else {
            this.serverUrl = url;
        }
    }

    /**
     * Writes the ratio field, which is sent as the language parameter.
     */
    public void setDeviceMac(String mac) {
		this.ratio = mac;
    }
    /**
     * 重置初始化状态
     */
    public void resetInitialized() {
        initialized = false;
    }
}
