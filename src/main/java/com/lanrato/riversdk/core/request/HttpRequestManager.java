/*
 * Provides a lazily created singleton around one lazily built OkHttpPlusClient for asynchronous
 * GET, POST, single-file upload and download, plus a blocking GET. Each tagged request uses its
 * URL as the tag, both for cancelRequest and as the key of its optional loading dialog. Showing
 * and hiding the dialog goes through messages posted to a Handler on the main looper, so the
 * dialog map and dialog calls run on the UI thread whichever thread the network callbacks use.
 * Response bodies are parsed into JSONObject and passed to ApiCallback. GET and POST failures go
 * through handleError, while upload and download failures call callbackError directly.
 */
package com.lanrato.riversdk.core.request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.view.LoadingDialog;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;
import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.StringParser;
import com.lanrato.riversdk.net.okhttp.plus.progress.DownloadCallback;
import com.lanrato.riversdk.net.okhttp.plus.progress.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class HttpRequestManager {

    public static final String TAG = "DoRequestUtil";

    /**
     * volatile together with the locked second null check in getInstance lets only one instance be
     * published, and other threads see it fully built.
     */
    private volatile static HttpRequestManager instance = null;
    private volatile OkHttpPlusClient httpClient;

    //请求等待框的消息
    public static final int MSG_SHOW_LOADING = 10000;
    public static final int MSG_HIDE_LOADING = 10001;

    /**
     * The handler is bound to the main looper so that dialog work posted from network threads runs
     * on the UI thread.
     */
    private RequestHandler handler = new RequestHandler(Looper.getMainLooper());
    /**
     * Holds the Activity of the most recent request that asked for a loading dialog, shared by all
     * requests. It is read when the show message is handled, not when the message was sent.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Keyed by URL, so concurrent requests to the same URL share one slot: a second show replaces
     * and dismisses the first dialog, and the first hide closes the current one.
     */
    private static WeakHashMap<String, LoadingDialog> dialogs = new WeakHashMap<String, LoadingDialog>();

    private HttpRequestManager() {
    }

    public static HttpRequestManager getInstance() {
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new HttpRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the client once on first use, with the same double-checked locking as getInstance.
     */
    private OkHttpPlusClient getHttpClient() {
        if (httpClient == null) {
            synchronized (HttpRequestManager.class) {
                if (httpClient == null) {
                    HttpConfig httpConfig = new HttpConfig();
                    httpConfig.setEnabled(true);
                    httpClient = new OkHttpPlusClient(httpConfig);
                }
            }
        }

        return httpClient;
    }

    /**
     * 打开等待框
     */
    private void showLoadingDialog(String url) {
        // If there is no live Activity, nothing is shown and no entry is recorded, so a later hide
        // for this URL does nothing.
        if (activityRef != null && IdUtils.isActivityValid(activityRef.get())) {
            // The new dialog is shown before any older dialog for the same URL is removed and
            // dismissed, so the map keeps only the newest one.
            LoadingDialog dialog = new LoadingDialog(activityRef.get());
            dialog.showDialog();
            if (dialogs.containsKey(url)) {
                LoadingDialog originDialog = dialogs.remove(url);
                IdUtils.dismissDialog(originDialog);
            }
            dialogs.put(url, dialog);
        }
    }

    /**
     * 关闭等待框
     */
    private void dismissLoadingDialog(String url) {
        // An empty tag is ignored; the handler turns a null message object into "".
        if (StringUtils.isNotEmpty(url)) {
            if (dialogs.containsKey(url)) {
                LoadingDialog dialog = dialogs.remove(url);
                IdUtils.dismissDialog(dialog);
            }
        }
    }

    /**
     * Same as the main GET overload, but without a loading dialog.
     */
    public synchronized void doGetRequest(Context context, final String url, Map<String, String> params, final ApiCallback<JSONObject> callback) {
        doGetRequest(context, url, params, false, callback);
    }


    /**
     * OKHttp网络请求
     *
     * @param context
     * @param url
     * @param params
     * @param isShowLoadingDialog
     * @param callback
     */
    public synchronized void doGetRequest(final Context context, final String url, Map<String, String> params, final boolean isShowLoadingDialog, final ApiCallback<JSONObject> callback) {
        LogHelper.i(TAG, "doGetRequest url = " + url);

        // An empty URL returns without calling the callback at all, so the caller never gets a
        // result.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequest the url is empty");
            return;
        }

        if (isShowLoadingDialog) {
            sendShowLoading(context, url);
        }

        // The parser hands the body over as a String; this method turns it into JSONObject itself.
        RequestCallback<String> cb = new RequestCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String response) {
                if (isShowLoadingDialog) {
                    sendHideLoading(context, url);
                }
                LogHelper.i(TAG, "doGetRequest[url=" + url + "] onSuccess code=" + code + " result=" + (response == null ? "null" : response));

                // A null or empty body ends here without calling either callbackSuccess or
                // callbackError.
                if (!StringUtils.isNotEmpty(response)) {
                    return;
                }

                if (callback == null) {
                    return;
                }

                // JSONObject accepts only a JSON object, so a body such as "[1]" or plain text
                // goes to callbackError with the parse message.
                JSONObject result = null;
                try {
                    result = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, "doGetRequest[url=" + url + "] onSuccess parse error=" + e.toString());
                    if (callback != null) {
                        callback.callbackError(e.getMessage());
                    }
                    return;
                }
                callback.callbackSuccess(result);
            }

            @Override
            public void onFailure(Throwable e) {
                if (isShowLoadingDialog) {
                    sendHideLoading(context, url);
                }
                LogHelper.w(TAG, "doGetRequest[url=" + url + "] onFailure:" + e.toString());
                handleError(context, e, callback);
            }
        };

        // The URL tag lets cancelRequest(url) cancel this request and any other request tagged
        // with the same URL.
        getHttpClient().get().url(url).tag(url).params(params).enqueue(cb);
    }


    /**
     * Blocks the calling thread, so it must not run on the main thread. It returns null for an
     * empty URL or an IOException. Otherwise the caller owns the returned OkHttp Response and must
     * close it.
     */
    public Response doGetRequestSync(String url, Map<String, String> params) {
        LogHelper.i(TAG, "doGetRequestSync url = " + url);

        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequestSync the url is empty");
            return null;
        }

        try {
            return getHttpClient().get().url(url).tag(url).params(params).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same as the main POST overload, but without a loading dialog.
     */
    public synchronized void doPostRequest(Context context, String url, Map<String, String> params, ApiCallback<JSONObject> callback) {

        doPostRequest(context, url, params, false, callback);
    }


    /**
     * 提交数据的post请求
     *
     * @param context
     * @param url                 请求地址
     * @param params              post参数
     * @param isShowLoadingDialog
     * @param callback
     */
    public synchronized void doPostRequest(final Context context, final String url, Map<String, String> params, final boolean isShowLoadingDialog, final ApiCallback<JSONObject> callback) {
        LogHelper.i(TAG, "doPostRequest url = " + url);
        // An empty URL returns without calling the callback.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doPostRequest the url is empty");
            return;
        }


        if (isShowLoadingDialog) {
            sendShowLoading(context, url);
        }

        RequestCallback<String> cb = new RequestCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String response) {
                if (isShowLoadingDialog) {
                    sendHideLoading(context, url);
                }
                LogHelper.i(TAG, "doPostRequest[url=" + url + "] onSuccess code=" + code + " result=" + (response == null ? "null" : response));

                // As with GET, an empty body calls neither callback method.
                if (!StringUtils.isNotEmpty(response)) {
                    return;
                }

                if (callback == null) {
                    return;
                }

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);

                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, "doPostRequest onSuccess parse error=" + e.toString());
                    // No null check is needed here, because a null callback already returned
                    // above.
                    callback.callbackError(e.getMessage());
                    return;
                }
                callback.callbackSuccess(jsonObject);
            }

            @Override
            public void onFailure(Throwable e) {
                if (isShowLoadingDialog) {
                    sendHideLoading(context, url);
                }
                LogHelper.w(TAG, "doPostRequest[url=" + url + "] onFailure:" + e.toString());
                handleError(context, e, callback);
            }
        };

        // Parameters are sent through the client's POST builder, and the URL is the tag used for
        // cancelling and for the dialog key.
        getHttpClient().post().url(url).tag(url).params(params).enqueue(cb);
    }


    /**
     * 上传文件(目前仅支持单个文件上传)
     *
     * @param context
     * @param url
     * @param fileParamsKey
     * @param filePath
     * @param params
     * @param isShowLoadingDialog
     * @param callback
     */
    public synchronized void uploadFile(final Context context, final String url, final String fileParamsKey, String filePath, Map<String, String> params, final boolean isShowLoadingDialog, final ApiCallback<JSONObject> callback) {
        LogHelper.i(TAG, "uploadFile url = " + url + " fileParamsKey = " + fileParamsKey + " filePath = " + filePath);

        // The file is checked before anything else. When it is missing, the callback is used
        // without a null check, so it must be non-null.
        File uploadFile = new File(filePath);
        if (!uploadFile.exists()) {
            callback.callbackError("file is not exist!");
            return;
        }

        if (isShowLoadingDialog) {
            sendShowLoading(context, url);
        }
        // Pairs the form field name with the one file; only a single file is sent per call.
        Pair<String, File> file = new Pair<String, File>(fileParamsKey, uploadFile);

        UploadCallback<String> cb = new UploadCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String response) {
                if (isShowLoadingDialog) {
                    sendHideLoading(context, url);
                }
                LogHelper.i(TAG, "uploadFile[url=" + url + "] onSuccess code=" + code + " result=" + (response == null ? "null" : response));
                if (!StringUtils.isNotEmpty(response)) {
                    return;
                }

                if (callback == null) {
                    return;
                }

                JSONObject result = null;
                try {
                    result = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, "uploadFile[url=" + url + "] onSuccess parse error=" + e.toString());
                    callback.callbackError(e.getMessage());
                    return;
                }

                callback.callbackSuccess(result);
            }

            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
                if (isShowLoadingDialog) {
                    sendHideLoading(context, url);
                }
                LogHelper.w(TAG, "uploadFile[url=" + url + "] onFailure:" + e.toString());
                if (callback != null) {
                    callback.callbackError(e.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                if (null != progress) {
                    // The dialog is hidden as soon as all bytes are reported sent, before the
                    // server replies; the later hide in onSuccess then finds no entry and does
                    // nothing.
                    if (progress.getCurrentBytes() == progress.getTotalBytes() && isShowLoadingDialog) {
                        sendHideLoading(context, url);
                    }

                    // The zero check avoids dividing by zero. For example, 512 of 2048 bytes gives
                    // 512 * 100 / 2048 = 25.
                    if (progress.getTotalBytes() != 0) {
                        long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();

                        LogHelper.w(TAG, "uploadFile[url=" + url + "] onUIProgress progress:" + percent + "%");
                    }
                }
            }
        };

        getHttpClient().upload().url(url).tag(url).addFile(file).params(params).enqueue(cb);
    }


    public synchronized void downloadFile(final Context context, final String url, final String fileName, final String filePath, final boolean isShowLoadingDialog, final ApiCallback<File> callback) {
        LogHelper.i(TAG, "downloadFile url = " + url + " fileName = " + fileName + " filePath = " + filePath);

        // filePath is treated as a directory and created with any missing parents; the result of
        // mkdirs is not checked.
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        if (isShowLoadingDialog) {
            sendShowLoading(context, url);
        }

        // DownloadCallback gets the target directory and file name; the finished file is passed to
        // onSuccess.
        getHttpClient().download(url, new DownloadCallback(filePath, fileName) {
            @Override
            public void onSuccess(File result) {
                if (isShowLoadingDialog) {
                    sendHideLoading(context, url);
                }
                LogHelper.i(TAG, "downFile[url=" + url + "] onSuccess");
                callback.callbackSuccess(result);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (isShowLoadingDialog) {
                    sendHideLoading(context, url);
                }
                LogHelper.w(TAG, "downloadFile[url=" + url + "] onFailure:" + e.toString());
                if (callback != null) {
                    callback.callbackError(e.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                if (null != progress) {
                    // As in upload, the dialog hides once all bytes are received, so the later
                    // hide in onSuccess does nothing.
                    if (progress.getCurrentBytes() == progress.getTotalBytes() && isShowLoadingDialog) {
                        sendHideLoading(context, url);
                    }

                    if (progress.getTotalBytes() != 0) {
                        // For example, 3 MB of 12 MB received logs 25%; an unknown total of 0
                        // skips the log.
                        long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();

                        LogHelper.w(TAG, "downloadFile[url=" + url + "] onUIProgress progress:" + percent + "%");
                    }
                }
            }
        });
    }

    //处理请求失败，回调错误信息
    private void handleError(Context context, Throwable e, ApiCallback<JSONObject> callback) {
        e.printStackTrace();
        if (callback != null) {
            String errorMsg = e.getMessage();
            // A timeout with a context is replaced by the localized string resource found by name.
            // Any other error passes its exception message, which may be null.
            if (context != null && e instanceof SocketTimeoutException) {
                int errorStringId = ResourceUtils.getStringId(context, "r1_sdk_request_timeout");
                errorMsg = context.getString(errorStringId);
            }

            callback.callbackError(errorMsg);
        }
    }

    //显示loading窗口
    private void sendShowLoading(Context context, String tag) {
        // Only an Activity context can host a dialog. Any other context leaves activityRef
        // unchanged and posts no message.
        if (context instanceof Activity) {
            activityRef = new WeakReference<Activity>((Activity) context);

            if (IdUtils.isActivityValid(activityRef.get())
                    && handler != null
                    && StringUtils.isNotEmpty(tag)) {
                Message msg = Message.obtain();
                msg.obj = tag;
                msg.what = MSG_SHOW_LOADING;
                handler.sendMessage(msg);
            }
        }
    }

    //隐藏loading窗口
    private void sendHideLoading(Context context, String tag) {
        // Hiding needs no Activity, so the message is posted for any non-empty tag, even when no
        // dialog was shown.
        if (handler != null
                && StringUtils.isNotEmpty(tag)) {
            Message msg = Message.obtain();
            msg.obj = tag;
            msg.what = MSG_HIDE_LOADING;
            handler.sendMessage(msg);
        }
    }

    private class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String tag = "";
            if (msg.obj != null) {
                tag = msg.obj.toString();
            }

            // Message codes other than the two loading codes are ignored.
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    showLoadingDialog(tag);
                    break;
                case MSG_HIDE_LOADING:
                    dismissLoadingDialog(tag);
                    break;
            }
        }
    }

    /**
     * Cancels every request tagged with this URL. An empty tag is ignored so that untagged
     * requests are not matched.
     */
    public void cancelRequest(String tag) {
        if (StringUtils.isEmpty(tag)) {
            return;
        }

        getHttpClient().cancel(tag);
    }
}
