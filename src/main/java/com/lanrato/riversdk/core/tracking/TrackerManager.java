/*
 * Reports an install to a server given in the launch bundle and logs retention events. init keeps
 * the bundle's "url" as the report address, posts a copy of the bundle without it, stores an
 * install time while the first-run flag is unset, and on later launches sends a Firebase event for
 * days one to seven after install. Each report goes from ReportTask on a worker thread, which
 * fills in the gpid, to a main-looper handler that issues the POST. A reply whose result is not 1,
 * or an error, reschedules the report, with at most three attempts in all.
 */
package com.lanrato.riversdk.core.tracking;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.request.HttpRequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/************************************************************************/
/**
 * 渠道广告数据统计联网上报
 ***********************************************************************/
public class TrackerManager {

    public static final String TAG = "SDKTrackerManager";
    public static final int MSG_SEND_REQUEST = 10000;// 发送上报请求
    /**
     * Created on the first scheduleReport and reused afterwards, so every later report and retry
     * sends the bundle and context of that first call.
     */
    private static ReportTask reportTask;
    /** 统计上报地址 */
    private static String reportUrl;
    private static Context appContext;
    /**
     * Bound to the main looper, so sendReport and the HTTP call always start on the main thread.
     */
    private static ReportHandler handler = new ReportHandler(Looper.getMainLooper());

    public static void init(Context context, Bundle bundle) {
        appContext = context.getApplicationContext();
        // The URL is taken out of a copy of the bundle so it is not posted as a request parameter,
        // and a later init with the same launch bundle still finds it.
        reportUrl = bundle.getString("url");
        bundle = new Bundle(bundle);
        bundle.remove("url");

        // The flag is set only after the server answers with result 1, so until then every launch
        // counts as first and overwrites the stored install time.
        if (!PreferenceUtils.getBoolean(appContext, AttributionManager.FIRST_RUN_FLAG_KEY, false)) {
            UserInformation.getInstance().setFirstLaunch(1);
            Long installTime = System.currentTimeMillis();
            PreferenceUtils.putLong(appContext, "ADPlugin", AttributionManager.INSTALL_TIME_KEY, installTime);

        } else {
            UserInformation.getInstance().setFirstLaunch(0);
            // A missing install time reads as 0, so the day count is taken from the epoch.
            long installTime = PreferenceUtils.getLong(appContext, "ADPlugin", AttributionManager.INSTALL_TIME_KEY, 0L);
            int activeDays = 0;
            try {
                activeDays = IdUtils.getDaysSince(installTime);
                LogHelper.i(TAG, "activeDays:" + activeDays);

                reportActiveDays(activeDays);
            } catch (Exception e) {
                e.printStackTrace();
                // 统计失败，记录相关参数
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put(AttributionManager.INSTALL_TIME_KEY, installTime);
                eventValues.put(AttributionManager.CURRENT_TIME_KEY, System.currentTimeMillis());
                eventValues.put("activeDays", activeDays);
                eventValues.put("errorMsg", e.toString());
                AppsFlyerLib.getInstance().trackEvent(appContext, "reportActiveError", eventValues);
            }
        }
        // Runs on every init, not only on first run, starting at attempt 1.
        scheduleReport(appContext, bundle, 1);
    }

    /**
     * 活跃天数统计
     * 
     * @param activeDays
     */
    private static void reportActiveDays(int activeDays) {
        // Only days 1 to 7 are logged: day 3 gives "activeDays_3", while day 0 or day 8 and later
        // log nothing.
        if (activeDays > 0 && activeDays < 8) {
            String eventName = "activeDays_" + activeDays;
            FirebaseAnalytics.getInstance(appContext).logEvent(eventName, new Bundle());
        }
    }

    private static void scheduleReport(final Context context, final Bundle bundle, int requestCount) {
        if (reportTask == null) {
            reportTask = new ReportTask(context, bundle);
        }
        // 重试次数不超过3次
        if (requestCount > 3) {
            return;
        }
        // The count is stored on the shared task and copied into the message in run, so the
        // handler receives the count that task run was given.
        reportTask.setRequestCount(requestCount);
        TaskExecutor.getInstance().execute(reportTask);
    }

    private static class ReportTask implements Runnable {
        private Context context;
        private Bundle bundle;
        private int requestCount;

        public ReportTask(Context context, Bundle bundle) {
            this.context = context;
            this.bundle = bundle;
        }

        public void setRequestCount(int requestCount) {
            this.requestCount = requestCount;
        }

        @Override
        public void run() {
            // Fills in the gpid off the main thread before the request is built.
            if (StringUtils.isEmpty(SdkInformation.getInstance().getGpid())) {
                String gpid = IdUtils.getGpid(context);
                SdkInformation.getInstance().setGpid(context, gpid);
            }
            Message msg = Message.obtain();
            msg.what = MSG_SEND_REQUEST;
            // arg1 carries the attempt number so the reply handler can schedule the next one.
            msg.arg1 = requestCount;
            msg.obj = bundle;
            handler.sendMessage(msg);
        }
    }

    private static class ReportHandler extends Handler {
        public ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SEND_REQUEST) {
                int requestCount = msg.arg1;
                Bundle bundle = (Bundle) msg.obj;
                sendReport(appContext, bundle, requestCount);
            }
        }
    }

    private static void sendReport(final Context context, final Bundle bundle, final int requestCount) {
        final RequestEntity requestEntity = new RequestEntity(bundle);
        HttpRequestManager.getInstance().doPostRequest(context, reportUrl, requestEntity, false,
                new ApiCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject data) {
                        // optInt yields 0 when "result" is missing, so such a reply counts as a
                        // failure and is retried.
                        int result = data.optInt("result");
                        if (result == 1) {
                            PreferenceUtils.putBoolean(context, AttributionManager.FIRST_RUN_FLAG_KEY, true);
                        } else {
                            scheduleReport(context, bundle, requestCount + 1);
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        // Network or server errors are retried the same way, with the attempt
                        // count raised by one.
                        scheduleReport(context, bundle, requestCount + 1);
                    }
                });
    }

}
