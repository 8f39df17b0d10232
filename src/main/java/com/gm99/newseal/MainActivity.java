/*
 * Connects a Unity game activity to the RiverSDKApi platform SDK, Bugly crash reporting, AppsFlyer
 * and Firebase analytics, a push-notification service and an APK self-updater. onCreate sets up
 * reporting and the SDK, and each lifecycle callback then forwards to the same riverSDKApi
 * instance after calling super. Public methods such as Login, Logout, UpdateRoleInfo,
 * ExchangeGoods and OnClickUserCenter post their SDK calls to the UI thread and report outcomes
 * through UnitySendMessage to named game objects. DownLoadNewApk streams a file on a worker
 * thread, reports byte counts to "UpdateManager", and passes a result code to mhandler, which
 * installs the file or shows an error dialog.
 */
package com.gm99.newseal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityActivityListener;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Log tag shared by every Log call in this class, including the SDK and purchase callbacks.
     */
    public static final String TAG="gm99_SDK";

    /**
     * Assigned once in onCreate; every lifecycle forwarder and public SDK method dereferences it,
     * so none may run before onCreate has set it.
     */
    private RiverSDKApi riverSDKApi;

    /**
     * Written only by BrightnessAdjusting, which reads the current system brightness mode into
     * this field before it changes anything.
     */
    private  int screenMode;
    /**
     * System brightness (0 to 255) as read by BrightnessAdjusting; it is logged but not read
     * anywhere else.
     */
    private  int screenBrightness;

    /**
     * 初始化SDK：sqSDKInit
     */
    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "----------onCreate-------------");
        super.onCreate(bundle);

		// Runs before any SDK is initialised, and returns at once below Android P.
		disableAPIDialog();
        // Starts PushGmService only when its static Instance is still null, so later onCreate
        // calls do not start it again.
        StartService();//Android Push

        //初始化bugly崩溃上报
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);


        // The handle must be obtained before sqSDKInit and riverSDKApi.onCreate below, which both
        // use it.
        riverSDKApi = RiverSDKApi.getInstance("gm99");

        // The init callback ignores status and only logs fields from paramMap; an absent key is
        // concatenated as the text "null".
        riverSDKApi.sqSDKInit(this,new SDKCallback() {

            @Override
            public void onResult(int status, Map<String, String> paramMap) {
                Log.d(TAG, "----------sqSDKInit-------------"+ paramMap.get("packageName")
                        + "  :" + paramMap.get("gid")
                        +"  :" + paramMap.get("pid")
                        + " :" + paramMap.get("ptCode")
                        +" :" + paramMap.get("device")
                );
            }
        });
        // Forwarded after sqSDKInit has been called, so the SDK sees the activity's creation after
        // it has been asked to initialise.
        riverSDKApi.onCreate(this);
    }


    @Override
    protected void onStart() {
        Log.d(TAG, "----------onStart-------------");
        super.onStart();

        // As in every forwarder here, super runs first and the SDK is told afterwards, with this
        // activity passed in.
        riverSDKApi.onStart(this);
    }


    @Override
    protected void onResume() {
        Log.d(TAG, "----------onResume-------------");
        super.onResume();

        riverSDKApi.onResume(this);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "----------onPause-------------");
        super.onPause();

        riverSDKApi.onPause(this);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "----------onStop-------------");
        super.onStop();

        riverSDKApi.onStop(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "----------onDestroy-------------");
        super.onDestroy();

        // The SDK is notified after super.onDestroy, so Unity's teardown has already run when the
        // SDK handles destruction.
        riverSDKApi.onDestroy(this);

    }


    @Override
    protected void onRestart() {

        Log.d(TAG, "----------onRestart-------------");
        super.onRestart();

        riverSDKApi.onRestart(this);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "----------onActivityResult-------------");

        // listener stays null until setListener is called; when set, it sees the result before
        // both super and the SDK, so all three receive the same request and result codes.
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
        riverSDKApi.onActivityResult(this,
                requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "----------onNewIntent-------------");
        super.onNewIntent(intent);

        riverSDKApi.onNewIntent(this, intent);
    }


    /**
     * Only read in onActivityResult; a null value means results go only to super and the SDK.
     */
    private UnityActivityListener listener;

    /**
     * 设置activity监听
     */
    public void setListener(UnityActivityListener listener) {
        this.listener = listener;
    }



    public static String getCPUName(){
        // Calls the Unity helper twice, once to log and once to return, so the logged and returned
        // values come from separate calls.
        Log.e(TAG,"getCPUName==>"+com.unity3d.player.MainActivity.getCPUName());
        return com.unity3d.player.MainActivity.getCPUName();
    }


    public static boolean hasNotchInPhone(Context context){
        // Same pattern as getCPUName: the helper is called once for the log and again for the
        // return value.
        Log.e(TAG,"hasNotchInPhone==>"+com.unity3d.player.MainActivity.hasNotchInPhone(context));
        return com.unity3d.player.MainActivity.hasNotchInPhone(context);
    }


	/**
     * 关闭 Android P 及以上的隐藏API警告弹窗
     */
    private void disableAPIDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            // Reflection reaches the process-wide ActivityThread; invoke(null) works because
            // currentActivityThread is static.
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Sets the flag on that single ActivityThread instance; if the class, method or field
            // is absent, the exception is printed and onCreate carries on.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Empty; initialisation happens in onCreate instead.
     */
    public void Init()
    {

    }
    public void Login()
    {

        // Posting to the UI thread lets Login be called from any thread while the SDK call still
        // runs on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {

                riverSDKApi.sqSDKAutoLogin(MainActivity.this,new SDKCallback() {
                    @Override
                    public void onResult(int status, Map<String, String> map) {

                        // Status 1 means success; any other status shows the map's "msg" in a
                        // toast, and the game gets no message.
                        if(status == 1){
                            //登录成功处理逻辑
                            UserType loginUserType = UserType.toUserType(map.get("userType")) ;
                            // loginUserType is parsed but only logged; only userId, sign,
                            // timeStamp and device reach the game.
                            String loginUserId = map.get("userId");
                            String loginSign = map.get("sign");
                            String loginTimeStamp = map.get("timeStamp");
                            String dev = map.get("device");
                            String gameCode = map.get("gameCode");
                            String channelId = map.get("channelId");
                            Log.i(TAG,"userType:" + loginUserType + "    \n"
                                    + "userId:" + loginUserId  + "    \n"
                                    + "timeStamp:" + loginTimeStamp  + "    \n"
                                    + "dev:" + dev + "    \n"
                                    + "gameCode:" + gameCode + "    \n"
                                    + "channelId:" + channelId
                            );

                            // org.json removes a key when its value is put as null, so a field the
                            // SDK did not return is left out of the JSON rather than sent empty.
                            JSONObject loginJson = new JSONObject();
                            try
                            {
                                loginJson.put("uid", loginUserId);
                                loginJson.put("token", loginSign);
                                // channelid and channel are fixed strings, not values from the SDK
                                // map.
                                loginJson.put("channelid", "n8090");
                                loginJson.put("channel", "37sdklogin");
                                loginJson.put("timestamp", loginTimeStamp);
                                loginJson.put("type", dev);
                            }
                            catch (Exception ep)
                            {
                                Log.e(TAG,ep.toString());
                            }

                            //添加bugly，设置userId
                            CrashReport.setUserId(loginUserId);
                            Log.e(TAG,"CrashReport userId==>"+loginUserId);

                            // If a put threw above, the partly built JSON is still sent, because
                            // the catch only logs.
                            UnityPlayer.UnitySendMessage("PlatformSdk", "OnLoginSuccess", loginJson.toString());
                        }else
                        {
                            // 登录失败处理逻辑
                            String msg = map.get("msg");
                            // msg is whatever the SDK put under "msg"; if it is absent, the toast
                            // is given null text.
                            Toast.makeText(getApplicationContext(), msg , Toast.LENGTH_LONG).show();

                        }
                    }
                });
            }
        }) ;

    }

    public void Logout()
    {

        MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {

                riverSDKApi.sqSDKLogout(MainActivity.this,new SDKCallback() {

                    @Override
                    public void onResult(int status, Map<String, String> map) {
                        // On success the game object "PlatformSdk" receives SwitchAccount and a
                        // toast asks the player to log in again; on failure only the SDK's message
                        // is shown.
                        if (status == 1) {
                            // 退出登录处理逻辑
                            UnityPlayer.UnitySendMessage("PlatformSdk", "SwitchAccount", "switchaccount");
                            Log.i(TAG, "退出登录完成");

                            Toast.makeText(getApplicationContext(), "註銷成功，請點擊開始冒險重新登錄！" , Toast.LENGTH_LONG).show();

                        } else {
                            String msg = map.get("msg");
                            Toast.makeText(getApplicationContext(), msg , Toast.LENGTH_LONG).show();

                        }

                    }
                });


            }
        }) ;

    }

    /**
     * Parses the JSON on the calling thread; getString throws for any missing key, so all five
     * keys must be present even though only serverid, roleid and rolename are used.
     */
    public void UpdateRoleInfo(String json)
    {

        Log.e(TAG,json);
        try
        {
            JSONObject jsonObj = new JSONObject(json);
            final String type = jsonObj.getString("sendtype");
            final String serverid = jsonObj.getString("serverid");
            final String roleid = jsonObj.getString("roleid");
            final String rolename = jsonObj.getString("rolename");
            String rolelevel = jsonObj.getString("rolelevel");

            // Only the SDK call is posted to the UI thread, so parse errors are caught below but
            // exceptions inside run() are not.
            MainActivity.this.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Only sendtype "2" does anything: it reports serverid, roleid and
                            // rolename to the SDK. "0", "1", "3" and any other value are ignored.
                            if (type.equals("3"))
                            {

                            }
                            else if (type.equals("2"))
                            {

                                riverSDKApi.sqSDKReportServerCode(MainActivity.this,serverid,roleid,rolename);
                            }
                            else if (type.equals("1"))
                            {

                            }
                            else if (type.equals("0"))
                            {

                            }
                        }
                    });

        }catch (Exception ex)
        {
            Log.e(TAG,ex.toString());
        }
    }

    /**
     * Requires eventName, key and value. For {"eventName":"e","key":"k","value":"v"}, AppsFlyer
     * records event "e" with {k:"v"} and Firebase records an event named "k" whose bundle holds
     * k="v". Both calls run on the caller's thread.
     */
    public void UpdateRoleInfo_For37(String json)
    {
        Log.e(TAG,"UpdateRoleInfo_For37");
        try
        {
            JSONObject jsonObj = new JSONObject(json);
            String eventName = jsonObj.getString("eventName");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(jsonObj.getString("key"), jsonObj.getString("value"));


            Log.e(TAG,json);

            AppsFlyerLib.getInstance().trackEvent(this, eventName, map);


            Bundle bunlde = new Bundle();
            bunlde.putString(jsonObj.getString("key"), jsonObj.getString("value"));
            // The Firebase event name is the key field, not eventName, so the two analytics
            // services receive different event names.
            FirebaseAnalytics.getInstance(this).logEvent(jsonObj.getString("key"), bunlde);
        }catch (Exception ex)
        {
            Log.e(TAG,ex.toString());
        }
    }

    public void ExchangeGoods(String json)
    {

        Log.e(TAG,json);

        // Formatted with the default locale and time zone, so the order id contains slashes and
        // colons.
        String date = (new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss")).format(new Date());

        try
        {

            JSONObject jsonObj = new JSONObject(json);
            // These key names are case-sensitive and differ from those UpdateRoleInfo reads
            // (ServerID, roleID, roleName, roleLevel, productId).
            final String serverid = jsonObj.getString("ServerID");
            final String roleid = jsonObj.getString("roleID");
            final String rolename = jsonObj.getString("roleName");
            final String rolelevel = jsonObj.getString("roleLevel");
            final String productid = jsonObj.getString("productId");


            // Built as "seal_" + formatted date + current millis + "_" + roleid; roleid "42" gives
            // "seal_<date><millis>_42". The millis make two orders from the same role and second
            // distinct.
            final String Orderid = "seal_" +date + System.currentTimeMillis() + "_" +roleid;

            // ext repeats roleName.
            final String ext = jsonObj.getString("roleName");

            MainActivity.this.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {



                            // The purchase callback only logs; it sends nothing back to the game
                            // whether the purchase succeeds or fails.
                            riverSDKApi.sqSDKInAppPurchase(MainActivity.this,roleid,rolename,
                                    rolelevel,serverid,productid,Orderid,ext,1,
                                    new SDKCallback() {
                                        @Override
                                        public void onResult(int statusCode, Map<String, String> map) {
                                            Log.e(TAG,"statusCode==>" + statusCode);
                                            Log.e(TAG,"productid==>" + productid);
                                            // statusCode 1 is success, and the SDK's productId is
                                            // logged; otherwise the SDK's "msg" and the code are
                                            // logged under their own tags.
                                            if(1 == statusCode){
                                                // 支付成功
                                                String productId = map.get("productId");
                                                Log.e(TAG,"productId: "+ productId);
                                            }else {
                                                String message = map.get("msg");
                                                Log.e("message===========>", "message: " + message);
                                                Log.e("statusCode===========>", " " + statusCode);
                                            }

                                        }
                                    });

                            // This event is sent as soon as the purchase has been started, inside
                            // run() and not in the callback, so it fires whatever the purchase
                            // outcome.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("af_level", "10001");
                            AppsFlyerLib.getInstance().trackEvent(MainActivity.this, "af_level_achieved", map);
                        }
                    });



        }catch (Exception ex)
        {

        }

    }


    public void OnClickUserCenter()
    {

        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both view callbacks only log; the game is not told when the user center opens or
                // closes.
                riverSDKApi.sqSDKPresentUserCenterView(MainActivity.this, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(TAG, "userCenter: onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(TAG, "userCenter: onViewDismiss");
                    }
                });
            }
        });


    }


//=====================================Android Push service==================================================================

    @SuppressLint("NewApi")
    private void StartService() {
        // startService is asynchronous, so Instance may still be null for a while after this
        // returns.
        if (PushGmService.Instance == null)
        {
            Intent intent = new Intent(MainActivity.this, PushGmService.class);
            startService(intent);
        }
    }

    @SuppressLint("NewApi")
    public void NotificationMessageBySeconds(int noticeId, String Title,String msg, int delaySecond) {

        // Until PushGmService has set Instance, the request is logged as a warning and dropped; it
        // is not queued for later.
        if (PushGmService.Instance != null) {
            PushGmService.Instance.NotificationMessageBySeconds(noticeId, Title,msg,delaySecond);
        } else {
            Log.w(TAG,"NotificationMessageBySeconds()" + "PushGmService.Instance == null");
        }
    }

    @SuppressLint("NewApi")
    public void NotificationMessageByDate(int noticeId, String Title,String msg, int HOUR_OF_DAY,int Minute) {

        // Same null guard as NotificationMessageBySeconds: with no service instance the scheduling
        // request is lost.
        if (PushGmService.Instance != null) {
            PushGmService.Instance.NotificationMessageByDate(noticeId,Title,msg,HOUR_OF_DAY,Minute);
        }else{
            Log.w(TAG,"NotificationMessageByDate()" + "PushGmService.Instance == null");
        }
    }

    @SuppressLint("NewApi")
    public void NotificationMessageByWeek(int noticeId,int Week, String Title,String msg, int HOUR_OF_DAY,int Minute) {

        // Week, hour and minute are passed through unchecked; the service decides how to read
        // them.
        if (PushGmService.Instance != null) {
            PushGmService.Instance.NotificationMessageByWeek(noticeId,Week,Title,msg,HOUR_OF_DAY,Minute);
        }else{
            Log.w(TAG,"NotificationMessageByWeek()" + "PushGmService.Instance == null");
        }
    }

    @SuppressLint("NewApi")
    public void StopAlarmById(int noticeId) {

        // With no service instance nothing is cancelled, and only a warning is logged.
        if (PushGmService.Instance != null) {
            PushGmService.Instance.StopAlarmById(noticeId);
        }else{

            Log.w(TAG,"StopAlarmById()" + "PushGmService.Instance == null");
        }
    }

//=====================================Android Push service==================================================================


    public void BrightnessAdjusting()
    {
        try
        {
            // getInt throws SettingNotFoundException if a setting is absent; the catch prints it
            // and no brightness change is made.
            screenMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            Log.i(TAG,"screenMode = " + screenMode);
            screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Log.i(TAG,"screenBrightness = " + screenBrightness);
            // Automatic mode is switched to manual first, so the fixed value set next is not
            // overridden by the system.
            if (screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                setScreenMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            //0 - 255;
            setScreenBrightness(192.0f);
        }
        catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();

        }

    }



    /**
     * From Android M on, writing system settings needs user-granted permission; without it, the
     * settings screen for this package is opened and the mode is left unchanged.
     */
    private void setScreenMode(int mode) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
            }
        }
    }

    private void setScreenBrightness(float brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Window brightness runs from 0.0 to 1.0, so the 0 to 255 value is scaled: 192 becomes
        // 192/255, about 0.753.
        layoutParams.screenBrightness = brightness / 255.0F;
        window.setAttributes(layoutParams);
        // The window change above applies to this window only; the system-wide value is written
        // only below M or once write permission is held, and the cast drops any fraction.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) brightness);
        }
    }


    public void DownLoadNewApk(final String path) {
        // A null or empty path returns before any thread is started, and mhandler gets no message.
        if (path == null || path.equals("")) {
            System.out.println("UpdateApk-->DownLoadNewApk()======>path 为空");
            return;
        }
        new Thread() {

            @Override
            public void run() {
                System.out.println("======>路径为:" + path);
                try {
                    URL url = new URL(path);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    // Any status other than 200 posts code 1; no bytes are read.
                    if (HttpURLConnection.HTTP_OK == con.getResponseCode()) {
                        // Storage that is not mounted posts code 2.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // getContentLength returns -1 when the server sends no length, and
                            // that -1 is what the game receives next.
                            int len = con.getContentLength();
                            System.out.println("获取信息的长度:" + len);
                            // mkdir creates only the final "sun" folder, under the external
                            // storage root.
                            File dir = new File(Environment.getExternalStorageDirectory()+ "/sun");
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                            UnityPlayer.UnitySendMessage("UpdateManager", "AndroidToUnityMessCurSize", len + "");

                            // The file name is the text after the last slash, so a path ending in
                            // /dl/game.apk saves as game.apk, and any query string stays in the
                            // name.
                            int start = path.lastIndexOf("/");
                            String fileName = path.substring(start + 1);
                            File file = new File(dir.getPath(), fileName);
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // try-with-resources closes both streams even when a read or write
                            // throws; an existing file is overwritten from the start.
                            try (InputStream is = con.getInputStream();
                                 FileOutputStream fos = new FileOutputStream(file)) {
                                byte[] buf = new byte[2048];
                                int hasRead = -1;
                                // len is reused as a running byte count, and the new total is sent
                                // to the game after every chunk of up to 2048 bytes.
                                len = 0;
                                while ((hasRead = is.read(buf)) != -1) {
                                    fos.write(buf, 0, hasRead);
                                    len += hasRead;
                                    UnityPlayer.UnitySendMessage("UpdateManager", "AndroidToUnityMessTotalSize", len + "");
                                }
                                fos.flush();
                            }

                            Bundle b = new Bundle();
                            Message m = Message.obtain();
                            // Code 3 carries the saved file's absolute path under "msg" for the
                            // handler to install.
                            m.what = 3;
                            b.putString("msg", file.getAbsolutePath());
                            m.setData(b);
                            mhandler.sendMessage(m);
                        } else {
                            Message m = Message.obtain();
                            m.what = 2;
                            mhandler.sendMessage(m);
                        }
                    } else {
                        Message m = Message.obtain();
                        m.what = 1;
                        mhandler.sendMessage(m);

                    }
                } catch (Exception e) {
                    Message m = Message.obtain();
                    // Any exception, including one partway through the write, posts code 4 and may
                    // leave a partial file on disk.
                    m.what = 4;
                    mhandler.sendMessage(m);
                    System.out.println("======>异常:" + e.toString());
                    e.printStackTrace();

                }
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    System.out.println("mhandler-->handleMessage:======>网络不响应");
                    Toast.makeText(getApplicationContext(), "网络不响应", Toast.LENGTH_LONG).show();
                    ShowCustomDialog("下载失败", "网络不响应");
                    break;
                case 2:
                    System.out.println("mhandler-->handleMessage:======>没有SDCard");
                    Toast.makeText(getApplicationContext(), "没有SDCard", Toast.LENGTH_LONG).show();
                    ShowCustomDialog("下载失败", "没有SDCard");
                    break;
                case 3:
                    Bundle b = msg.getData();
                    String fileName = b.getString("msg");
                    System.out.println("mhandler-->handleMessage:======>fileName:" + fileName);
                    // The path comes from the bundle key "msg" that the download thread set.
                    installAPK(fileName);
                    break;
                case 4:
                    System.out.println("mhandler-->handleMessage:======>连接异常");
                    Toast.makeText(getApplicationContext(), "连接异常", Toast.LENGTH_LONG).show();
                    ShowCustomDialog("下载失败", "网络连接异常");
                    break;
            }
        }
    };


    @SuppressLint("NewApi")
    private void installAPK(String fileName) {
        // Returns silently when the file is missing, so the game gets no message in that case.
        System.out.println("updateAPK-->installAPK:======>fileName:" + fileName);
        File f = new File(fileName);
        if (!f.exists())
            return;
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setAction(Intent.ACTION_VIEW);
        // The MIME type marks the file as an Android package so the system installer handles the
        // view intent.
        i.setDataAndType(Uri.parse("file://" + f.toString()), "application/vnd.android.package-archive");
        // Request code 3 routes any result back through onActivityResult, so the listener and the
        // SDK also see it.
        startActivityForResult(i, 3);
    }

    /**
     * 显示自定义对话框
     */
    private void ShowCustomDialog(String title, String msg) {
        // A null or empty title shows no dialog; the callers in this class always pass a non-empty
        // title.
        if (title == null || title.equals(""))
            return;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK sends "cancel" to the game's UpdateManager, so the game
                        // learns that the update failed.
                        UnityPlayer.UnitySendMessage("UpdateManager", "AndroidToUnityMessCancel", "cancel");

                    }
                }).show();
    }

}
