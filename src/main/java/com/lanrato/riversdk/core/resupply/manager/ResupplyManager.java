/*
 * Drives the re-sending of stored purchase requests through one shared ResupplyQueue of
 * ResupplyTask objects. Tasks come either from encrypted files read at startup
 * (loadPendingResupply) or from a purchase passed to startPurchaseResupply, which is also saved to
 * a file. Each path shows a ResupplyDialog on the UI thread and drains the queue only after the
 * user confirms. Results of the purchase path go to the stored ResupplyCallback, and a failure
 * opens a contact-service dialog. The callback field is shared by every dialog and listener, so it
 * refers to the callback from the latest startPurchaseResupply call.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IdUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyListener;
import com.lanrato.riversdk.core.resupply.dialog.ResupplyDialog;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;
import com.lanrato.riversdk.core.resupply.storage.PurchaseFileUtils;

import java.util.List;

import org.json.JSONObject;

public class ResupplyManager {

    public static final String TAG = "ResupplyManager";
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile ResupplyManager instance;

    /**
     * A single queue is shared by the startup and purchase paths. handlePurchaseResupply clears
     * it, which drops pending startup tasks from memory, while their files stay on disk until a
     * successful request deletes them.
     */
    private ResupplyQueue taskQueue = new ResupplyQueue();
    /**
     * Set by startPurchaseResupply and may be null; when it is null, listeners and dialogs finish
     * the activity instead of reporting.
     */
    private ResupplyCallback<JSONObject> resupplyCallback;

    private ResupplyManager() {

    }

    /**
     * The unsynchronized null test avoids locking once the instance exists, and the second test
     * inside the lock stops two threads from both creating one.
     */
    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads every saved file on the caller's thread and appends one TYPE_STARTUP task per readable
     * file. getAllPurchaseInfo returns an empty list when nothing is stored, and the queue is then
     * unchanged.
     */
    public synchronized void loadPendingResupply(Context context) {
        List<ResupplyPurchaseInfo> list = PurchaseFileUtils.getAllPurchaseInfo(context);
        if (list != null && list.size() > 0) {
            for (ResupplyPurchaseInfo info : list) {
                ResupplyTask task = new ResupplyTask(ResupplyTask.TYPE_STARTUP, info);
                this.taskQueue.add(task);
            }
        }
    }

    public synchronized void loadPendingResupplyAsync(Context context) {
        // The application context is captured because the runnable outlives this call and should
        // not hold the passed context.
        final Context appContext = context.getApplicationContext();
        // The file reads and queue adds run later on the executor, after this synchronized method
        // has returned, so a caller checking the queue right afterwards may still find it empty.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ResupplyPurchaseInfo> list = PurchaseFileUtils.getAllPurchaseInfo(appContext);
                if (list != null && list.size() > 0) {
                    for (ResupplyPurchaseInfo info : list) {
                        ResupplyTask task = new ResupplyTask(ResupplyTask.TYPE_STARTUP, info);
                        taskQueue.add(task);
                    }
                }
            }
        });
    }

    /**
     * The task goes to index 0 so the new purchase runs first. The info is also written to disk so
     * it survives a restart until a successful request deletes the file.
     */
    private synchronized void addTaskAndSave(Context context, ResupplyPurchaseInfo info) {
        if (info != null && this.taskQueue != null) {
            ResupplyTask task = new ResupplyTask(ResupplyTask.TYPE_PURCHASE, info);
            this.taskQueue.add(task, 0);
            savePurchaseInfoAsync(context.getApplicationContext(), info);
        }
    }

    /**
     * Returns at once, and PurchaseFileUtils.saveResupplyInfo then hands the actual write to
     * another background task.
     */
    public void savePurchaseInfoAsync(final Context context, final ResupplyPurchaseInfo info) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PurchaseFileUtils.saveResupplyInfo(context.getApplicationContext(), info);
            }
        });
    }

    /**
     * 游内补单
     */
    public void checkInGameResupply(final Activity activity) {
        // With an invalid activity nothing is shown, and queued tasks stay queued for a later
        // call.
        if (IdUtils.isActivityValid(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showInGameResupplyDialog(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showInGameResupplyDialog(final Activity activity) {
        if (this.taskQueue != null && this.taskQueue.size() > 0 && IdUtils.isActivityValid(activity)) {
            LogHelper.e(TAG, "show dialog");
            // This dialog has a single confirm action; -1 is passed where showContactServiceDialog
            // passes a second label id, and onCancel does nothing here.
            new ResupplyDialog(activity)
                    .setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_ingame_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"),
                            -1,
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    runInGameResupply(activity);
                                }

                                @Override
                                public void onCancel() {

                                }
                            })
                    .show();
        }
    }

    private void runInGameResupply(Activity activity) {
        if (this.taskQueue != null) {
            // execute hands each request to a background thread and returns, so this loop keeps
            // polling until the queue is empty. A task whose request fails adds itself back
            // through its own error handling.
            while (this.taskQueue.size() > 0) {
                LogHelper.i(TAG, "doReInGameResupply queue size = " + this.taskQueue.size());
                this.taskQueue.poll().execute(activity, this.taskQueue);
            }
        }
    }

    /**
     * 支付补单
     * 弹框提示，用户点击确认后请求支付服务器补单，并回调给业务层
     */
    public void startPurchaseResupply(final Activity activity, final ResupplyPurchaseInfo info, ResupplyCallback<JSONObject> callback) {
        // The callback is stored before the activity check, so it replaces the previous one even
        // when nothing is shown.
        this.resupplyCallback = callback;
        if (IdUtils.isActivityValid(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception while building or showing the dialog is reported to the
                        // callback as a failure with its message.
                        handlePurchaseResupply(activity, info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (resupplyCallback != null) {
                            resupplyCallback.onResupplyFailure(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    private void handlePurchaseResupply(final Activity activity, ResupplyPurchaseInfo info) {
        // Clearing first leaves only this purchase's task in memory for runPurchaseResupply to
        // drain.
        this.taskQueue.clear();
        addTaskAndSave(activity, info);
        if (IdUtils.isActivityValid(activity)) {
            // Cancel reports onResupplyCancel only; the task stays queued and its file stays
            // saved.
            new ResupplyDialog(activity)
                    .setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"),
                            -1,
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    runPurchaseResupply(activity);
                                }

                                @Override
                                public void onCancel() {
                                    if (resupplyCallback != null) {
                                        resupplyCallback.onResupplyCancel();
                                    }
                                }
                            })
                    .show();
        }
    }

    private void runPurchaseResupply(final Activity activity) {
        if (this.taskQueue != null) {
            while (this.taskQueue.size() > 0) {
                LogHelper.i(TAG, "doPurchaseResupply queue size = " + this.taskQueue.size());
                // This listener routes the results. Success and cancel go to the callback, or
                // finish the activity when none is set. A failure, reported after the task's own
                // retries, opens the contact-service dialog through onResupplyFailed.
                this.taskQueue.poll().execute(activity, this.taskQueue, new ResupplyListener<JSONObject>() {
                    @Override
                    public void onResupplySuccess(JSONObject jsonObject) {
                        if (resupplyCallback != null) {
                            resupplyCallback.onResupplySuccess(jsonObject);
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onResupplyFailure(String message) {
                        onResupplyFailed(activity, message);
                    }

                    @Override
                    public void onResupplyCancel() {
                        if (resupplyCallback != null) {
                            resupplyCallback.onResupplyCancel();
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * 操作失败，提示用户联系客服
     */
    public void onResupplyFailed(final Activity activity, final String errorMessage) {
        // With a valid activity the dialog is posted to the UI thread; otherwise the failure goes
        // straight to the callback so the caller still hears of it.
        if (IdUtils.isActivityValid(activity)) {
            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If showing the dialog throws, the original error message is still
                        // delivered, so the caller is not left waiting.
                        showContactServiceDialog(activity, errorMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (resupplyCallback != null) {
                            resupplyCallback.onResupplyFailure(errorMessage);
                        }
                    }
                }
            });
        } else if (resupplyCallback != null) {
            resupplyCallback.onResupplyFailure(errorMessage);
        }
    }

    private void showContactServiceDialog(final Activity activity, final String errorMessage) {
        if (IdUtils.isActivityValid(activity)) {
            // There are two buttons: contact service calls onContactService, and retry later
            // reports the original error. Both finish the activity when no callback is set.
            new ResupplyDialog(activity)
                    .setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                            ResourceUtils.getStringId(activity, "r1_sdk_retry_later"),
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    if (resupplyCallback != null) {
                                        resupplyCallback.onContactService();
                                    } else if (activity != null) {
                                        activity.finish();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (resupplyCallback != null) {
                                        resupplyCallback.onResupplyFailure(errorMessage);
                                    } else if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            })
                    .show();
        }
    }
}
