/*
 * Builds the string parameter map sent with an SDK network request. Every constructor first calls
 * putPublicParams, which copies device, app, config and user values from SdkInformation,
 * UserInformation, AttributionManager and PurchaseDao, and only then adds the caller's values, so
 * a caller key such as "language" replaces the public one. toString turns the map into a JSON
 * object, and getValue reads one entry with "" as its fallback. The constants are the parameter
 * names used as keys.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.tracking.AttributionManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求参数封装类
 * 注意：网路请求参数默认都是String类型
 *
 */
public class RequestEntity extends HashMap<String, String> implements Serializable {
    private static final long serialVersionUID = 3923922302930290L;
    public static final String URLVER = "urlVer";
    public static final String URL = "url";
    public static final String PARAMS = "params";
    // 错误码
    public static final String ERRORCODE = "errorCode";
    //消息
    public static final String MSG = "msg";
    public static final String REMARK = "remark";
    public static final String ID = "id";
    public static final String DATA = "data";
    public static final String LIST = "list";
    public static final String USER = "user";
    public static final String SDKCHANNEL = "sdkChannel";

    public static final String GPID = "gpid";
    public static final String JGPID = "jgPid";
    public static final String ORDERID = "orderId";
    public static final String LOCALCURRENCY = "localCurrency";
    public static final String LOCALMONEY = "localMoney";
    public static final String GAMEPAY = "gamePay";
    public static final String GAMECODE = "gameCode";
    public static final String PRODUCTID = "productId";
    public static final String ROLENAME = "roleName";
    public static final String ROLEID = "roleId";
    public static final String ROLELEVEL = "roleLevel";
    public static final String SERVERCODE = "gameServerId";
    public static final String CPORDERID = "cpOrderId";
    public static final String CHANNELID = "channelId";
    public static final String PACKAGENAME = "packageName";
    public static final String PACKAGEVERSION = "packageVersion";
    public static final String SDKVERSION = "sdkVersion";
    public static final String MERCHANTID = "merchantId";
    public static final String CODE = "code";
    public static final String PTCODE = "ptCode";
    public static final String CUSTOMUSERID = "customUserId";

    /**
     * These three names are private, so within this code they are filled only by putPublicParams.
     */
    private static final String RATIO = "ratio";
    private static final String BATTERY = "battery";
    private static final String TIMEZONE = "timeZone";
    public static final String NETTYPE = "netType";
    public static final String APPS = "apps";
    public static final String IS_DBLINK = "Isdblink";
    public static final String THIRDPLATFORM = "thirdPlatForm";
    public static final String IS_FIRST = "isFirst";
    public static final String DEEP_LINK_URL = "deepLinkURL";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String REQUESTID = "requestId";
    public static final String SDKVERSION_NAME = "sdkVersionName";
    public static final String IS_REWARD = "isReward";
    public static final String IDTOKEN = "idToken";
    public static final String LOGINID = "loginId";
    public static final String LOGINACCOUNT = "loginAccount";
    public static final String LOGIN_ACCOUNT = "login_account";
    public static final String LOGINPWD = "loginPwd";
    public static final String LOGINTOKEN = "loginToken";
    public static final String LOGINNAME = "loginName";
    public static final String APPID = "appId";
    public static final String GAMEID = "gameId";
    public static final String SERVERID = "serverId";
    /**
     * AUTHCODE and CODE share the text "code", as ONESTORE_APPID and APPID share "appId", so
     * putting either name of a pair overwrites the other's value.
     */
    public static final String AUTHCODE = "code";
    public static final String AUTHTOKEN = "authToken";
    public static final String BUSINESSTOKEN = "businessToken";
    public static final String BINDACCOUNT = "bindAccount";

    public static final String TOKEN = "token";
    public static final String PLAYERLEVEL = "playerLevel";
    public static final String PUBLISHPLATFORM = "publishPlatForm";
    // Android id
    public static final String ANDROIDID = "androidid";
    public static final String UEANDROIDID = "ueAndroidId";
    // imei
    public static final String IMEI = "imei";
    public static final String PHONEMODEL = "phoneModel";
    public static final String OSVERSION = "osVersion";
    public static final String LANGUAGE = "language";
    public static final String COUNTRY = "country";
    // userId
    public static final String USERID = "userId";
    public static final String DEVICE = "device";
    public static final String ACCESSTOKEN = "accessToken";
    public static final String AUTHSECRET = "authSecret";
    public static final String DIFFERENCE = "difference";
    public static final String ACTION = "action";
    public static final String APPLICATIONID = "applicationID";
    public static final String PLAYERID = "playerId";
    public static final String PLAYERSIGN = "playerSign";
    // 用户id
    public static final String UID = "uid";
    public static final String SID = "sid";
    public static final String PW = "pw";
    public static final String ONESTORE_APPID = "appId";
    public static final String CONFIG_ID = "config_id";
    public static final String FIREBASEPROJECTID = "firebaseProjectId";
    public static final String FIREBASETOKEN = "firebaseToken";
    public static final String ROLE_NAME = "role_name";
    public static final String ROLE_ID = "role_id";
    public static final String ROLE_LEVEL = "role_level";
    public static final String GAME_ID = "game_id";
    public static final String REWARD_LIST = "reward_list";
    public static final String REWARD_ID = "rewardId";
    public static final String REWARD_TYPE = "rewardType";

    public static final String RECORD_LIST = "record_list";

    public static final String FRIEND_LIST = "friendList";

    public static final String SIGN = "sign";
    public static final String DATASIGNATURE = "dataSignature";

    public static final String RETRY = "retry";
    public static final String POST_ID = "postId";
    public static final String SHARE_TYPE = "shareType";
    public static final String TIMESTAMP = "timeStamp";
    public static final String TS = "ts";
    public static final String SEND_ID = "SEND_ID";
    public static final String PURCHASE_TYPE = "purchaseType";
    public static final String PURCHASEDATA = "purchaseData";
    public static final String INVITEES = "invitees";
    public static final String ACHIEVEMENTID = "achievementId";
    public static final String MAC = "mac";
    public static final String IP = "ip";
    /**
     * Differs from TIMESTAMP ("timeStamp") only in case, and map keys are case-sensitive, so the
     * two are separate parameters.
     */
    public static final String FB_TIMESTAMP = "timestamp";
    public static final String CID = "cid";
    /**
     * This is a value, not a key: putPublicParams puts it under CID when PurchaseDao reports a
     * pre-registration.
     */
    public static final String CID_FROM_PRE_REGISTER = "1688";
    public static final String USER_MODE = "userMode";
    public static final String STONE = "stone";
    public static final String TYPE = "type";

    public static final String DEVICEMODEL = "deviceModel";
    public static final String DEVICEPLATE = "devicePlate";
    public static final String ADVERTISER = "advertiser";
    public static final String TXID = "txid";

    /**
     * Holds only the public parameters; callers add their own with put.
     */
    public RequestEntity() {
        putPublicParams();
    }

    /**
     * Every value becomes text through String.valueOf, so a Bundle entry mapped to null is stored
     * as "null" and an int 3 as "3"; only a value whose text is empty reaches the "" branch.
     */
    public RequestEntity(Bundle bundle) {
        putPublicParams();
        for (String key : bundle.keySet()) {
            String value = String.valueOf(bundle.get(key));
            if (value != null && !value.isEmpty()) {
                put(key, value);
                continue;
            }
            put(key, "");
        }
    }

    /**
     * Same conversion as the Bundle constructor; a nested map or list is stored as its toString
     * text.
     */
    public RequestEntity(Map<String, Object> map) {
        putPublicParams();
        for (String key : map.keySet()) {
            String value = String.valueOf(map.get(key));
            if (value != null && !value.isEmpty()) {
                put(key, value);
                continue;
            }
            put(key, "");
        }
    }

    /**
     * Values are stored as String.valueOf of opt, so nested objects and arrays become their JSON
     * text and a JSON null becomes "null". An empty object has no names and keeps only the public
     * parameters, and a malformed string is logged and gives the same result.
     */
    public RequestEntity(String json) {
        putPublicParams();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.names();
            if (array == null) {
                return;
            }
            int length = array.length();
            for (int index = 0; index < length; index++) {
                String key = array.get(index).toString();
                put(key, String.valueOf(object.opt(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 每个请求都带上的公共参数
    private void putPublicParams() {
        // Each value is read from the singletons at construction time, so it reflects
        // SdkInformation.init and any later setters at that moment; before init most
        // SdkInformation entries are still their empty defaults.
        put(PACKAGENAME, SdkInformation.getInstance().getPackageName());
        put(GPID, SdkInformation.getInstance().getGpid());
        put(MAC, SdkInformation.getInstance().getMac());
        put(PACKAGEVERSION, SdkInformation.getInstance().getPackageVersion());
        // PUBLISHPLATFORM and CHANNELID below both carry the sdkBundle value stored under
        // SdkConfigKeys.PUBLISH_PLATFORM.
        put(PUBLISHPLATFORM, SdkInformation.getInstance().getSdkBundle().getStringData(SdkConfigKeys.PUBLISH_PLATFORM));
        put(PHONEMODEL, SdkInformation.getInstance().getPhoneModel());
        put(ANDROIDID, SdkInformation.getInstance().getEncryptedDeviceId());
        put(UEANDROIDID, SdkInformation.getInstance().getRawDeviceId());
        put(IMEI, SdkInformation.getInstance().getImei());
        // Network type, battery level, ratio and time zone are the values captured when
        // SdkInformation.init last ran, not read fresh for this request.
        put(NETTYPE, SdkInformation.getInstance().getNetType());
        put(APPS, AttributionManager.getInstance().getAppsFlyerUid());
        put(CUSTOMUSERID, SdkInformation.getInstance().getCustomUserId());
        put(LANGUAGE, SdkInformation.getInstance().getLanguage());
        put(COUNTRY, SdkInformation.getInstance().getCountry());
        put(OSVERSION, SdkInformation.getInstance().getOsVersion());
        put(SDKVERSION, SdkInformation.getInstance().getSdkVersionCode());
        put(SDKVERSION_NAME, SdkInformation.getInstance().getSdkVersionName());
        // PTCODE reads the config map through getSdkConfig, while ADVERTISER below uses ptCode,
        // the copy SdkInformation took from the same entry during init.
        put(PTCODE, SdkInformation.getInstance().getSdkConfig().getStringData("PTCODE"));
        put(DEVICEPLATE, SdkInformation.getInstance().getDeviceKey());
        put(CHANNELID, SdkInformation.getInstance().getSdkBundle().getStringData(SdkConfigKeys.PUBLISH_PLATFORM));
        put(TIMEZONE, SdkInformation.getInstance().getTimeZone());
        put(BATTERY, SdkInformation.getInstance().getBatteryLevel());
        put(RATIO, SdkInformation.getInstance().getRatio());
        // firstLaunch and deepLinkStatus are sent as text. The unloaded default of -1 is sent as
        // "-1".
        put(IS_FIRST, String.valueOf(UserInformation.getInstance().getFirstLaunch()));
        put(IS_DBLINK, String.valueOf(UserInformation.getInstance().getDeepLinkStatus()));
        put(DEEP_LINK_URL, UserInformation.getInstance().getDeepLinkUrl());
        // The appLanguage parameter is filled from UserInformation's session key, which that
        // getter loads from storage when the in-memory value is empty.
        put(APP_LANGUAGE, UserInformation.getInstance().getSessionKey());
        put(THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());
        put(ADVERTISER, SdkInformation.getInstance().getPtCode());
        put(USER_MODE, SdkInformation.getInstance().getSdkConfig().getStringData("USER_MODE"));
        // CID is added only when PurchaseDao finds a pre-registration for the application context;
        // otherwise the key is absent rather than empty, and a caller value for cid is still
        // applied afterwards.
        if (new PurchaseDao()
                .isPreRegistered(RiverSDKApplicationProxy.getApplication().getApplicationContext())) {
            put(CID, CID_FROM_PRE_REGISTER);
        }
        put(JGPID, SdkInformation.getInstance().getSdkBundle().getStringData(SdkConfigKeys.PID));
    }

    @Override
    public String toString() {
        // Every constructor adds the public parameters, so this branch is reached only after
        // clear() or removal of every entry.
        if (isEmpty()) {
            return "{}";
        }
        JSONObject object = new JSONObject();
        for (Map.Entry<String, String> entry : entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                // JSONObject.put drops the name when the value is null and throws for a null key,
                // so null-valued entries are left out and a null key is logged and skipped.
                object.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }

    public String getValue(String key) {
        // Returns "" for an empty key, a missing key, or a key mapped to null; otherwise the
        // stored string.
        return StringUtils.isNotEmpty(key) && containsKey(key) ? get(key) == null ? "" : get(key).toString() : "";
    }
}
