/*
 * Builds the parameter maps used to open the SDK's web pages: customer chat, passport bind and
 * mobile center, events, support orders, passport service return, the store, forgot password and
 * generic passport forwarding. Each builder returns a new map whose "url" entry is the page
 * address and whose other entries are request fields. These fields come from the SdkInformation
 * and UserInformation singletons, the SDK config and, for the store, the purchase DAO. The
 * passport builders share one pattern: WebViewUtil.appendParams folds the target page and its
 * fields into a single "forward" string. The outer map then points at the passport forward path
 * and carries loginName, timeStamp, zone and a token. Tokens and signs are EncryptUtil results
 * over concatenated fields, with a fresh IdUtils timestamp taken on each call.
 */
package com.lanrato.riversdk.gm99.server;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.purchase.dao.GM99PurchaseDao;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.gm99.constant.Gm99ApiConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: web参数的封装
 */
public class GM99WebParamsWrapper {

    public static final String WEB_PARAMS_TAG = "GM99WebParamsWrapper";

    /**
     * 构建mchat参数
     */
    public static Map<String, Object> buildKfChatParams(Activity activity, String domain) {
        // The activity only supplies its package name, which prefixes sdkTokenData. domain is
        // passed through unchanged, and a null domain is stored as a null value.
        Map<String, Object> allParams = null;
        String loginAccount = UserInformation.getInstance().getAccountName();
        String serverId = UserInformation.getInstance().getServerId();
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");

        allParams = new HashMap<String, Object>();

        allParams.put("url", "https://mchatkf.gameportal.example/v2/");
        allParams.put("loginAccount", loginAccount);
        allParams.put("gameId", gameId);
        allParams.put("serverId", serverId);
        allParams.put("domain", domain);
        allParams.put("sdkToken", "android-app");
        allParams.put("sdkTokenData", activity.getPackageName() + "/http/www.gameportal.example/kfchat");

        return allParams;
    }

    /**
     * 构建 默认直接跳转 mchat参数
     */
    public static Map<String, Object> buildKfChatDefaultParams(Activity activity) {
        // Builds the same map as buildKfChatParams, minus the domain entry.
        Map<String, Object> allParams = null;
        String loginAccount = UserInformation.getInstance().getAccountName();
        String serverId = UserInformation.getInstance().getServerId();
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");

        allParams = new HashMap<String, Object>();
        allParams.put("url", "https://mchatkf.gameportal.example/v2/");
        allParams.put("loginAccount", loginAccount);
        allParams.put("gameId", gameId);
        allParams.put("sdkToken", "android-app");
        allParams.put("serverId", serverId);
        allParams.put("sdkTokenData", activity.getPackageName() + "/http/www.gameportal.example/kfchat");

        return allParams;
    }

    /**
     * 构建passport bind 参数
     */
    public static Map<String, Object> buildBindParams(Activity activity) {
        Map<String, Object> params = null;
        Map<String, Object> allParams = new HashMap<String, Object>();

        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        // The session key doubles as the zone field, both inside the forwarded page and in the
        // outer map.
        String zone = UserInformation.getInstance().getSessionKey();
        String country = SdkInformation.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getServerId();
        // One timestamp is taken per call and used both in the token and as the timeStamp field,
        // so the two always match.
        String timeStamp = IdUtils.getTimeStamp();
        String devicePlate = SdkInformation.getInstance().getDeviceKey();
        String userName = UserInformation.getInstance().getAccountName();
        String passportKey = SdkInformation.getInstance().getSdkConfig().getStringData("PASSPORTKEY");

        StringBuffer buff = new StringBuffer("https://passport.gameportal.example/bind/view");

        params = new HashMap<String, Object>();
        params.put("devicePlate", devicePlate);
        params.put("gameId", gameId);
        params.put("serverId", serverId);
        params.put("zone", zone);
        params.put("country", country);
        params.put("userName", userName);
        //组装参数
        String postData = WebViewUtil.appendParams(buff.toString(), params);
        params.clear();

        // The token is EncryptUtil over userName, timeStamp and PASSPORTKEY concatenated in that
        // order with no separator, so changing the order or the timestamp changes the token.
        String token = EncryptUtil.encrypt(userName + timeStamp + passportKey);

        // The outer url is the passport forward path, while the bind page itself travels only
        // inside the forward entry.
        allParams.put("url", "https://passport.gameportal.example/" + Gm99ApiConstants.PASSPORT_FORWARD_PATH);

        allParams.put("loginName", userName);
        allParams.put("token", token);
        allParams.put("timeStamp", timeStamp);
        allParams.put("zone", zone);

        allParams.put("forward", postData);

        return allParams;
    }


    /**
     * 构建passport center mobile 参数
     */
    public static Map<String, Object> buildCenterMobileParams(Activity activity){
        // Uses the same two-level structure as buildBindParams, with role fields and a params
        // entry added to the inner page.
        Map<String, Object> params = null;
        Map<String, Object> allParams = new HashMap<String, Object>();

        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String zone = UserInformation.getInstance().getSessionKey();
        String country = SdkInformation.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getServerId();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleName = UserInformation.getInstance().getRoleName();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String timeStamp = IdUtils.getTimeStamp();
        String devicePlate = SdkInformation.getInstance().getDeviceKey();
        String userName = UserInformation.getInstance().getAccountName();
        String passportKey = SdkInformation.getInstance().getSdkConfig().getStringData("PASSPORTKEY");

        // *参数
        String joinChar = "*";
        // params joins userName, gameId and serverId with "*". For example, u1, 1001 and 5 give
        // "u1*1001*5", and a null part is appended as the text "null".
        StringBuffer paramsSb = new StringBuffer();
        paramsSb.append(userName);
        paramsSb.append(joinChar);
        paramsSb.append(gameId);
        paramsSb.append(joinChar);
        paramsSb.append(serverId);

        StringBuffer buff = new StringBuffer("https://passport.gameportal.example/center/mobile");

        params = new HashMap<String, Object>();
        params.put("devicePlate", devicePlate);

        params.put("gameId", gameId);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);

        params.put("zone", zone);
        params.put("country", country);
        params.put("userName", userName);
        params.put("params", paramsSb.toString());

        //组装参数
        String postData = WebViewUtil.appendParams(buff.toString(), params);
        params.clear();

        // Same token rule as buildBindParams: userName + timeStamp + PASSPORTKEY, sharing the
        // timestamp sent in timeStamp.
        String token = EncryptUtil.encrypt(userName + timeStamp + passportKey);

        allParams.put("url", "https://passport.gameportal.example/" + Gm99ApiConstants.PASSPORT_FORWARD_PATH);

        allParams.put("loginName", userName);
        allParams.put("token", token);
        allParams.put("timeStamp", timeStamp);
        allParams.put("zone", zone);

        allParams.put("forward", postData);

        return allParams;
    }

    /**
     * 构建活动参数
     */
    public static Map<String, Object> buildEventsParams(Activity activity, Bundle bundle) {
        // The "" defaults apply only when bundle is null; a bundle that lacks a key yields null
        // from getString.
        String role_id = "";
        String roleName = "";
        String sid = "";

        if(bundle != null){
            role_id = bundle.getString("role_id");
            roleName = bundle.getString("roleName");
            sid = bundle.getString("sid");
        }


        Bundle params = null;
        Map<String, Object> allParams = new HashMap<>();

        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String userId = UserInformation.getInstance().getAccountId();
        String loginAccount = UserInformation.getInstance().getAccountName();
        String timeStamp = IdUtils.getTimeStamp();
        String devicePlate = SdkInformation.getInstance().getDeviceKey();

        allParams.put("url", "https://events.gameportal.example/sdk");

        params = new Bundle();
        params.putString("game_id", gameId);
        params.putString("gameCode", gameCode);
        params.putString("userId", userId);
        params.putString("role_id", role_id);
        params.putString("sid", sid);
        params.putString("plat", devicePlate);
        params.putString("roleName", roleName);
        params.putString("loginAccount", loginAccount);
        params.putString("timeStamp", timeStamp);
        RequestEntity requestEntity = new RequestEntity(params);
        // Copies the RequestEntity entries back into the result as strings, and leaves out any
        // entry whose value is null.
        for (Map.Entry<String, String> entry : requestEntity.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value != null) {
                allParams.put(key, value.toString());
            }
        }
        return allParams;
    }

    /**
     * 构建投诉参数
     */
    public static Map<String, Object> buildSupportOrderParams(Activity activity) {
        // Unlike the passport builders, this map carries no token, sign or timestamp, and the
        // activity only supplies the package name for sdkTokenData.
        Map<String, Object> allParams = new HashMap<String, Object>();

        String serverId = UserInformation.getInstance().getServerId();
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String userId = UserInformation.getInstance().getAccountId();
        String loginAccount = UserInformation.getInstance().getAccountName();

        allParams.put("url", "https://msupport.gameportal.example/SupportOrder/create");
        allParams.put("origin", "sdk");
        allParams.put("gameId", gameId);
        allParams.put("serverId", serverId);
        allParams.put("loginAccount", loginAccount);
        allParams.put("sdkToken", "android-app");
        allParams.put("sdkTokenData", activity.getPackageName() + "/http/www.gameportal.example/kfchat");
        return allParams;
    }

    /**
     * 构建passport WebView中toService返回时拼接参数
     */
    public static Map<String, Object> buildToServiceParams(Activity activity, String includeName) {
        Map<String, Object> allParams = new HashMap<>();
        String ptCode = SdkInformation.getInstance().getSdkConfig().getStringData("PTCODE");
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        // ptCode is replaced by its encrypted form before signing, so the sign is built over the
        // encrypted value and the raw PTCODE is never put in the map.
        ptCode = EncryptUtil.encrypt(ptCode);
        String userId = UserInformation.getInstance().getAccountId();
        String loginName = UserInformation.getInstance().getAccountName();
        String language = SdkInformation.getInstance().getLanguage();
        String country = SdkInformation.getInstance().getCountry();
        String timeStamp = IdUtils.getTimeStamp();
        String devicePlate = SdkInformation.getInstance().getDeviceKey();

        String sign = null;
        allParams.put("url", "https://mabpassportsdk.gameportal.example/toService.do");
        allParams.put("includeName", includeName);
        // The sign covers userId only when there is one. With no userId it is encrypt(ptCode +
        // timeStamp) and userId is left out of the map; otherwise it is encrypt(ptCode + userId +
        // timeStamp) and userId is sent as well.
        if (StringUtils.isEmpty(userId)) {
            sign = EncryptUtil.encrypt(ptCode + timeStamp);
        } else {
            sign = EncryptUtil.encrypt(ptCode + userId + timeStamp);
            allParams.put("userId", userId);
        }
        allParams.put("language", language);
        allParams.put("country", country);
        allParams.put("gameCode", gameCode);
        allParams.put("sign",sign);
        allParams.put("timeStamp", timeStamp);
        // devicePlate and userName are sent but are not part of the sign.
        allParams.put("devicePlate", devicePlate);
        allParams.put("userName", loginName);
        return allParams;
    }

    /**
     * 构建商城参数
     */
    public static Map<String, Object> buildMobileStoreParams(Activity activity) {
        // Server and role fields come from the purchase DAO, read with the activity, rather than
        // from UserInformation.
        PurchaseDao purchaseDao = GM99PurchaseDao.getInstance();
        Bundle params = null;
        Map<String, Object> allParams = new HashMap<>();

        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String serverId = purchaseDao.getServerId(activity);
        String roleId = purchaseDao.getRoleId(activity);
        String roleName = purchaseDao.getRoleName(activity);
        String roleLevel = purchaseDao.getRoleLevel(activity);
        String userId = UserInformation.getInstance().getAccountId();
        String loginAccount = UserInformation.getInstance().getAccountName();
        String timeStamp = IdUtils.getTimeStamp();
        // sign is EncryptUtil over gameCode, serverId, userId and timeStamp concatenated, where a
        // null part becomes the text "null". userId enters the sign but is not among the sent
        // fields, while the same timeStamp is sent.
        String sign = EncryptUtil.encrypt(gameCode + serverId + userId + timeStamp);
        allParams.put("url", "https://mstore.gameportal.example/mobile");

        params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);
        params.putString("serverId", serverId);
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);
        params.putString("roleLevel", roleLevel);
        params.putString("loginAccount", loginAccount);
        params.putString("timeStamp", timeStamp);
        params.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(params);
        // Copies the entries back as strings and skips null values, as in buildEventsParams.
        for (Map.Entry<String, String> entry : requestEntity.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value != null) {
                allParams.put(key, value.toString());
            }
        }
        return allParams;
    }

    /**
     * 创建忘记密码界面所需的参数
     */
    public static Map<String, Object> buildForgotPwdParams() {
        // Uses no user data; the page gets only its address and origin "sdk".
        Map<String, Object> allParams = new HashMap<>();
        allParams.put("url", "https://passport.gameportal.example/center/m_forgot_pwd");
        allParams.put("origin", "sdk");

        return allParams;
    }

    /**
     * 构建passport跳转参数，跳转地址由args中的url指定
     */
    public static Map<String, Object> buildPassportForwardParams(Activity activity, Bundle args) {
        Map<String, Object> params = null;
        Map<String, Object> allParams = new HashMap<String, Object>();

        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String zone = UserInformation.getInstance().getSessionKey();
        String country = SdkInformation.getInstance().getCountry();
        // serverId and the role fields come from args, not from the user state, and args must be
        // non-null.
        String serverId = args.getString("serverId");
        String roleId = args.getString("roleId");
        String roleLevel = args.getString("roleLevel");
        String roleName = args.getString("roleName");
        String timeStamp = IdUtils.getTimeStamp();
        String devicePlate = SdkInformation.getInstance().getDeviceKey();
        String userName = UserInformation.getInstance().getAccountName();
        String passportKey = SdkInformation.getInstance().getSdkConfig().getStringData("PASSPORTKEY");

        // *参数
        String joinChar = "*";
        StringBuffer paramsSb = new StringBuffer();
        paramsSb.append(userName);
        paramsSb.append(joinChar);
        paramsSb.append(gameId);
        paramsSb.append(joinChar);
        paramsSb.append(serverId);

        String userId = UserInformation.getInstance().getAccountId();

        // args must hold a url, because the StringBuffer constructor throws NullPointerException
        // on a null string.
        StringBuffer buff = new StringBuffer(args.getString("url"));

        // The inner page gets several fields under more than one name: the device key as
        // devicePlate and plat, serverId as serverId and sid, gameId as gameId and game_id, and
        // userName as userName and loginAccount. plat is written twice with the same value.
        params = new HashMap<String, Object>();
        params.put("devicePlate", devicePlate);
        params.put("plat", devicePlate);
        params.put("gameId", gameId);
        params.put("serverId", serverId);
        params.put("zone", zone);
        params.put("country", country);
        params.put("userName", userName);
        params.put("origin", "sdk");
        params.put("loginAccount", userName);
        params.put("sdkToken", "android-app");
        params.put("sdkTokenData", activity.getPackageName() + "/http/www.gameportal.example/kfchat");
        params.put("params", paramsSb.toString());
        params.put("game_id", gameId);
        params.put("gameCode", gameCode);
        params.put("userId", userId);
        params.put("sid", serverId);
        params.put("plat", devicePlate);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("role_id", roleId);
        params.put("timeStamp", timeStamp);

        params.put("cid", "sdk");
        params.put("scid", "sdk");

        //组装参数
        String postData = WebViewUtil.appendParams(buff.toString(), params);
        params.clear();

        String token = EncryptUtil.encrypt(userName + timeStamp + passportKey);

        // The address taken from args ends up only inside forward; the outer url is always the
        // passport forward path.
        allParams.put("url", "https://passport.gameportal.example/" + Gm99ApiConstants.PASSPORT_FORWARD_PATH);

        allParams.put("loginName", userName);
        allParams.put("token", token);
        allParams.put("timeStamp", timeStamp);
        allParams.put("zone", zone);

        allParams.put("forward", postData);

        return allParams;
    }

    /**
     * 构建passport跳转参数，跳转地址由args中的url指定
     */
    public static Map<String, Object> buildPassportForwardAltParams(Activity activity, Bundle args) {
        // Builds exactly the same map as buildPassportForwardParams, key for key, with the same
        // requirement that args and its url are non-null.
        Map<String, Object> params = null;
        Map<String, Object> allParams = new HashMap<String, Object>();

        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getSdkConfig().getStringData("GAMECODE");
        String zone = UserInformation.getInstance().getSessionKey();
        String country = SdkInformation.getInstance().getCountry();
        String serverId = args.getString("serverId");
        String roleId = args.getString("roleId");
        String roleLevel = args.getString("roleLevel");
        String roleName = args.getString("roleName");
        String timeStamp = IdUtils.getTimeStamp();
        String devicePlate = SdkInformation.getInstance().getDeviceKey();
        String userName = UserInformation.getInstance().getAccountName();
        String passportKey = SdkInformation.getInstance().getSdkConfig().getStringData("PASSPORTKEY");

        // *参数
        String joinChar = "*";
        StringBuffer paramsSb = new StringBuffer();
        paramsSb.append(userName);
        paramsSb.append(joinChar);
        paramsSb.append(gameId);
        paramsSb.append(joinChar);
        paramsSb.append(serverId);

        String userId = UserInformation.getInstance().getAccountId();

        // A null url in args makes this constructor throw NullPointerException.
        StringBuffer buff = new StringBuffer(args.getString("url"));

        params = new HashMap<String, Object>();
        params.put("devicePlate", devicePlate);
        params.put("plat", devicePlate);
        params.put("gameId", gameId);
        params.put("serverId", serverId);
        params.put("zone", zone);
        params.put("country", country);
        params.put("userName", userName);
        params.put("origin", "sdk");
        params.put("loginAccount", userName);
        params.put("sdkToken", "android-app");
        params.put("sdkTokenData", activity.getPackageName() + "/http/www.gameportal.example/kfchat");
        params.put("params", paramsSb.toString());
        params.put("game_id", gameId);
        params.put("gameCode", gameCode);
        params.put("userId", userId);
        params.put("sid", serverId);
        params.put("plat", devicePlate);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("role_id", roleId);
        params.put("timeStamp", timeStamp);

        params.put("cid", "sdk");
        params.put("scid", "sdk");

        //组装参数
        String postData = WebViewUtil.appendParams(buff.toString(), params);
        params.clear();

        // The token is again userName + timeStamp + PASSPORTKEY, using the timestamp sent in
        // timeStamp.
        String token = EncryptUtil.encrypt(userName + timeStamp + passportKey);

        allParams.put("url", "https://passport.gameportal.example/" + Gm99ApiConstants.PASSPORT_FORWARD_PATH);

        allParams.put("loginName", userName);
        allParams.put("token", token);
        allParams.put("timeStamp", timeStamp);
        allParams.put("zone", zone);

        allParams.put("forward", postData);

        return allParams;
    }

}
