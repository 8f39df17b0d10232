/*
 * Sends one stored purchase request to its info's URL, trying up to MAX_RETRY_TIMES times. execute
 * records the activity, queue and optional listener, then schedules a reusable runnable in the
 * background; each run counts an attempt and posts the request through HttpRequestManager. Success
 * deletes the saved file and removes the task from the queue. An error either re-queues and
 * reschedules, or on the third attempt saves the info again, removes the task and reports failure.
 * reset nulls the state, which the getters then read as zero or false.
 */
package com.lanrato.riversdk.core.resupply.model;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.request.HttpRequestManager;
import com.lanrato.riversdk.core.resupply.callback.ResupplyListener;
import com.lanrato.riversdk.core.resupply.manager.ResupplyQueue;
import com.lanrato.riversdk.core.resupply.storage.PurchaseFileUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ResupplyTask {

    public static final String TAG = "ResupplyTask";

    public static final int TYPE_STARTUP = 1;// 游戏启动补单
    public static final int TYPE_PURCHASE = 2;// 支付补单

    public static final int MAX_RETRY_TIMES = 3;
    /**
     * Incremented at the start of each run, so it reads 1 during the first request.
     */
    private AtomicInteger retryCounter = new AtomicInteger(0);
    private AtomicBoolean isRequesting = new AtomicBoolean(false);
    private AtomicBoolean isSuccess = new AtomicBoolean(false);
    private int type = TYPE_PURCHASE;

    private ResupplyPurchaseInfo info;
    /**
     * Created once and reused for every attempt until reset clears it.
     */
    private Runnable retryRunnable = null;
    private Activity activity;
    private ResupplyListener<JSONObject> resupplyListener;
    private ResupplyQueue queue = null;

    public ResupplyTask(int type, ResupplyPurchaseInfo info) {
        this.type = type;
        this.info = info;
    }

    public void execute(Activity activity, ResupplyQueue queue) {
        execute(activity, queue, null);
    }

    /**
     * Does nothing unless the activity is valid and a queue is given. The activity also serves as
     * the context for the request and for the file calls in the callbacks.
     */
    public void execute(Activity activity, ResupplyQueue queue, ResupplyListener<JSONObject> resupplyListener) {
        if (IdUtils.isActivityValid(activity) && queue != null) {
            LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " times = " + getRetryCount());
            this.activity = activity;
            this.resupplyListener = resupplyListener;
            this.queue = queue;
            scheduleRetry();
        }
    }

    private void scheduleRetry() {
        if (this.retryRunnable == null) {
            this.retryRunnable = new Runnable() {
                @Override
                public void run() {
                    // These null checks matter because reset() nulls the atomics. A run after
                    // reset skips them, and doRequest then does nothing because info is null.
                    if (isRequesting != null) {
                        isRequesting.set(true);
                    }
                    if (retryCounter != null) {
                        retryCounter.getAndIncrement();
                    }
                    if (info != null) {
                        info.setRetry();
                    }
                    doRequest();
                }
            };
        }
        // The attempt runs on the executor's background thread, so execute returns at once.
        TaskExecutor.getInstance().executeInBackground(this.retryRunnable);
    }

    private void doRequest() {
        // Skips the request when info, its URL or its request entity is missing. No callback fires
        // in that case, so the task just stays idle.
        if (this.info != null && StringUtils.isNotEmpty(this.info.getUrl()) && this.info.getPurchaseRequestEntity() != null) {
            // Only TYPE_PURCHASE tasks pass true to doPostRequest.
            boolean isPurchase = this.getType() == TYPE_PURCHASE;
            ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject result) {
                    if (isSuccess != null) {
                        isSuccess.set(true);
                    }
                    if (isRequesting != null) {
                        isRequesting.set(false);
                    }

                    LogHelper.d(TAG, "doRequest callbackSuccess result = " + (result == null ? "" : result.toString()));
                    onRequestSuccess(result);
                }

                @Override
                public void callbackError(String errorMessage) {
                    if (isSuccess != null) {
                        isSuccess.set(false);
                    }
                    if (isRequesting != null) {
                        isRequesting.set(false);
                    }

                    LogHelper.d(TAG, "doRequest callbackError error = " + errorMessage);
                    onRequestError(errorMessage);
                }
            };

            // Refreshed on each attempt after info.setRetry() in the runnable, so every post
            // carries info's current retry value.
            info.getPurchaseRequestEntity().put("retry", String.valueOf(info.getRetryTime()));
            HttpRequestManager.getInstance().doPostRequest(activity, this.info.getUrl(), info.getPurchaseRequestEntity(), isPurchase, callback);
        }
    }

    private void runNextTask() {
        // 启动补单时继续执行队列中的任务
        if (getType() == ResupplyTask.TYPE_STARTUP && queue != null && queue.size() > 0) {
            execute(activity, queue);
        } else {
            reset();
        }
    }

    private void onRequestSuccess(JSONObject result) {
        // The delete reads getInfo() before reset() nulls info; reversing these lines would
        // dereference a null info.
        PurchaseFileUtils.deleteResupplyFile(activity.getApplicationContext(), getInfo().getFileName());
        reset();
        queue.remove(this);
        if (resupplyListener != null) {
            resupplyListener.onResupplySuccess(result);
        }
    }

    private void onRequestError(String errorMessage) {
        // Example: attempts 1 and 2 fail and the task is re-added and rescheduled; attempt 3 fails
        // with the count at 3 and the task gives up. Saving again keeps the purchase on disk for a
        // later startup load.
        if (this.getRetryCount() == MAX_RETRY_TIMES) {
            PurchaseFileUtils.saveResupplyInfo(activity.getApplicationContext(), getInfo());
            reset();
            queue.remove(this);
            if (resupplyListener != null) {
                resupplyListener.onResupplyFailure(errorMessage);
            }
        } else {
            // The task is re-added so the queue still holds it while it retries.
            queue.add(this);
            scheduleRetry();
        }
    }

    public Runnable getRetryRunnable() {
        return this.retryRunnable;
    }

    /**
     * Returns 0 after reset, when the counter is null.
     */
    public int getRetryCount() {
        if (this.retryCounter == null) {
            return 0;
        }
        return this.retryCounter.get();
    }

    public boolean isRequesting() {
        if (this.isRequesting == null) {
            return false;
        }
        return this.isRequesting.get();
    }

    public boolean isSuccess() {
        if (this.isSuccess == null) {
            return false;
        }
        return this.isSuccess.get();
    }

    public int getType() {
        return this.type;
    }

    public ResupplyPurchaseInfo getInfo() {
        return this.info;
    }

    /**
     * Drops info and the atomics to end the task. It does not touch the queue, which the callers
     * update themselves.
     */
    public void reset() {
        this.retryRunnable = null;
        this.info = null;
        this.retryCounter = null;
        this.isSuccess = null;
        this.isRequesting = null;
    }
}
