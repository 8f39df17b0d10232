/*
 * Sets up ad and channel attribution and records the AppsFlyer id for the rest of the SDK. init
 * checks the config and launch bundle, enables AdWords and AppsFlyer in ADConfig only when their
 * keys are present, starts ADManager and registers a conversion listener with AppsFlyer. onCreate
 * and activateApp must follow init: they refresh the cached AppsFlyer id, start retention
 * reporting through TrackerManager with the stored launch bundle, and activate Facebook app
 * events. Conversion results reach the callback from setResultCallback only on a non-organic first
 * launch or on failure, and hookLifecycleCallbacks replays a resume into the AppsFlyer lifecycle
 * callback.
 */
package com.lanrato.riversdk.core.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ad.sdk.ADManager;
import com.ad.sdk.config.ADConfig;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.DataMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/************************************************************************/
/**
 * 广告归因，渠道归因
 */
/************************************************************************/
public class AttributionManager {

	public static final String LOG_TAG = "ADPlugin";
	public static final String FIRST_RUN_FLAG_KEY = "FirstRunFlag";// 首次启动标识
	public static final String INSTALL_TIME_KEY = "install_time";// 安装时间
	public static final String CURRENT_TIME_KEY = "current_time";// 当前时间
	public static final String IS_FIRST_LAUNCH_KEY = "is_first_launch";// 是否第一次打开
	public static final String NON_ORGANIC_VALUE = "Non-organic";
	public static final String AF_STATUS_KEY = "af_status";

	/**
	 * Static so it outlives the instance fields; set by init and read by onCreate, so it is null
	 * if onCreate runs first.
	 */
	private static Bundle launchBundle;
	private ResultCallback<Map<String, String>> resultCallback;
	// 单例模式
	private static volatile AttributionManager instance;
	private DataMap sdkConfig;
	/**
	 * Refreshed by init, onCreate and activateApp from ADManager; until one of them runs it stays
	 * null, which getAppsFlyerUid turns into an empty string.
	 */
	private static String appsFlyerUid;

	/**
	 * 获取单例
	 */
	public static AttributionManager getInstance() {
		// Double-checked locking: the volatile field lets the unlocked first check see a fully
		// built instance, and the locked second check stops two threads from both creating one.
		if (instance == null) {
			synchronized (AttributionManager.class) {
				if (instance == null) {
					instance = new AttributionManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化用于adwords，appflier服务配置
	 */
	public void init(Context context, DataMap sdkConfig, Bundle bundle) {
		// Both the config and the bundle must be non-empty; init throws rather than running with
		// partial settings.
		if (sdkConfig == null || sdkConfig.size() == 0) {
			throw new IllegalArgumentException("the sdk config map is null!");
		}

		if (bundle == null || bundle.size() == 0) {
			throw new IllegalArgumentException("the request bundle is null!");
		}

		// Kept statically so onCreate can hand the same bundle to TrackerManager.init, which
		// leaves it whole.
		launchBundle = bundle;
		this.sdkConfig = sdkConfig;
		// Only services whose keys are configured are switched on in this config, so
		// ADManager.init starts just those.
		ADConfig adConfig = new ADConfig();
		// --------------------adwords集成 ------------
		String adWordsAppId = sdkConfig.getStringData("ADWORDS_APP_ID");
		String adWordsLabel = sdkConfig.getStringData("ADWORDS_APP_INSTALL_LABEL");
		String adWordsValue = sdkConfig.getStringData("ADWORDS_APP_INSTALL_VALUE");
		// 没配置就不要调用了
		if (!StringUtils.isEmpty(adWordsAppId)) {
			// Only the app id gates AdWords; an empty label or value is passed through as is.
			adConfig.setAdWords(true, adWordsAppId, adWordsLabel, adWordsValue);
		}

		// --------------------Appflyer集成 ------------
		String AF_DEV_KEY = sdkConfig.getStringData("APPFLYER_KEY");
		// The sender id comes from the app's string resource gcm_defaultSenderId and is handed to
		// AppsFlyer together with the dev key.
		String senderId = ResourceUtils.getString(context, "gcm_defaultSenderId");
		LogHelper.d(LOG_TAG, "-----report senderId:" + senderId);

		// 没配置就不要调用了
		if (!StringUtils.isEmpty(AF_DEV_KEY)) {
			adConfig.setAppsFlyer(true, AF_DEV_KEY, senderId);
		}

		// 初始化广告归因SDK数据
		ADManager.init(adConfig);

		// 获取Appflyer的唯一ID
		appsFlyerUid = ADManager.getInstance().getAppsFlyerUniqueId(context.getApplicationContext());

		// Log开关
		AppsFlyerLib.getInstance().setDebugLog(true);
		AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);

		// 添加广告归因后的广告数据处理回调
		AppsFlyerConversionListener conversionDataListener = createConversionListener();
		// The listener reads resultCallback when data arrives, not now, so a callback set after
		// init still receives results that come later.
		AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, context);
	}

	/**
	 * 应用叫起后做统计处理
	 * 
	 * @param activity
	 */
	public void onCreate(Activity activity) {
		// Must run after init, since TrackerManager.init reads launchBundle set there.
		ADManager.getInstance().onCreate(activity);
		// 获取Appflyer的唯一ID
		appsFlyerUid = ADManager.getInstance().getAppsFlyerUniqueId(activity.getApplicationContext());
		// 初始化留存统计
		TrackerManager.init(activity.getApplicationContext(), launchBundle);
	}

	/**
	 * 应用进前台后做统计处理
	 * 
	 * @param activity
	 */
	public void activateApp(Activity activity) {
		// Re-read on each foreground so the cached id picks up a value ADManager may have gained
		// since init.
		appsFlyerUid = ADManager.getInstance().getAppsFlyerUniqueId(activity.getApplicationContext());
		// FACEBOOK 统计 启动
		String facebookAppId = sdkConfig.getStringData("FACEBOOK_APP_ID");
		// Needs init to have run first; otherwise sdkConfig is null and this call throws.
		AppEventsLogger.activateApp(activity.getApplicationContext(), facebookAppId);
	}

	/**
	 * 获取appsFlyerUid
	 * 
	 * @return appsFlyerUid，未获取时返回空字符串
	 */
	public String getAppsFlyerUid() {
		return appsFlyerUid == null ? "" : appsFlyerUid;
	}

	/**
	 * 广告归因处理
	 */
	public AppsFlyerConversionListener createConversionListener() {
		LogHelper.d(LOG_TAG, "getConversionListener");
		return new AppsFlyerConversionListener() {

			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				LogHelper.d(LOG_TAG, "onInstallConversionDataLoaded conversionData size=" + conversionData.size());
				// All entries are copied into a new map, so the callback gets its own map rather
				// than the one AppsFlyer passed in.
				Map<String, String> resultMap = new HashMap<String, String>();
				for (String attrName : conversionData.keySet()) {
					LogHelper.d(LOG_TAG, "key:" + attrName + ",value:" + conversionData.get(attrName));
					resultMap.put(attrName, conversionData.get(attrName));
				}
				// Both checks are exact string matches: af_status "Non-organic" with
				// is_first_launch "true" yields onSuccess(1, map), while an organic install or a
				// later launch delivers nothing.
				if (resultCallback != null
						&& NON_ORGANIC_VALUE.equals(conversionData.get(AF_STATUS_KEY))
						&& "true".equals(conversionData.get(IS_FIRST_LAUNCH_KEY))) {
					LogHelper.d(LOG_TAG, "非自然安装，首次启动app");
					resultCallback.onSuccess(1, resultMap);
				}
			}

			@Override
			public void onInstallConversionFailure(String errorMessage) {
				LogHelper.d(LOG_TAG, "error getting conversion data: " + errorMessage);
				if (resultCallback != null) {
					// Failures are always forwarded, with code 0 and the AppsFlyer message.
					resultCallback.onFailure(0, errorMessage);
				}
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				// Deep-link open attribution and its failure are only logged and never reach
				// resultCallback.
				LogHelper.d(LOG_TAG, "onAppOpenAttribution");
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				LogHelper.d(LOG_TAG, "onAttributionFailure");
			}
		};
	}

	/**
	 * Replaces any earlier callback; passing null stops delivery of conversion results.
	 */
	public void setResultCallback(ResultCallback<Map<String, String>> resultCallback) {
		this.resultCallback = resultCallback;
	}

	/**
	 * 找到appsflyer注册的ActivityLifecycleCallbacks，并对当前Activity补发一次resume
	 * 
	 * @param application
	 */
	@SuppressWarnings("rawtypes")
	public void hookLifecycleCallbacks(Application application) {
		// Below API 14 there is no ActivityLifecycleCallbacks list to search, so the method does
		// nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}
		if (application != null) {
			try {
				// Reads the private callback list of Application by reflection; if the field is
				// missing or the list is not an ArrayList of callbacks, the caught exception is
				// printed and nothing is dispatched.
				Field mActivityLifecycleCallbacksField = Application.class
						.getDeclaredField("mActivityLifecycleCallbacks");
				mActivityLifecycleCallbacksField.setAccessible(true);
				Object callbacksObject = mActivityLifecycleCallbacksField.get(application);
				if (callbacksObject == null) {
					return;
				}
				ArrayList callbacks = (ArrayList) callbacksObject;
				// Iterating over a copy keeps callbacks registered or removed during the loop from
				// disturbing the iteration.
				CopyOnWriteArrayList activityLifecycleCallbacks = new CopyOnWriteArrayList();
				activityLifecycleCallbacks.addAll(callbacks);
				if (!activityLifecycleCallbacks.isEmpty()) {
					Iterator callbacksIterator = activityLifecycleCallbacks.iterator();
					while (callbacksIterator.hasNext()) {
						final Application.ActivityLifecycleCallbacks callback = (Application.ActivityLifecycleCallbacks) callbacksIterator.next();
						// A callback is matched when its package name contains "appsflyer"; the
						// break means only the first match gets the replayed resume.
						String packageName = callback.getClass().getPackage().getName();
						LogHelper.d(LOG_TAG, "ActivityLifecycleCallbacks packageName:" + packageName);
						// 只处理appsflyer的回调
						if (packageName.contains("appsflyer")) {
							dispatchResumed(callback);
							break;
						}
					}
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts to the UI thread, and the current activity is looked up when the runnable runs, not
	 * when it is posted.
	 */
	private void dispatchResumed(final Application.ActivityLifecycleCallbacks callbacks) {
		TaskExecutor.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callbacks.onActivityResumed(RiverSDKApplicationProxy.getCurrentActivity());
			}
		});
	}

	/**
	 * These lifecycle hooks are currently empty.
	 */
	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

}
