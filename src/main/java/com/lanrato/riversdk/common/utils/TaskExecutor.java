/*
 * Lazily created singleton that offers three places to run a Runnable: a cached pool for parallel
 * work, a single thread that runs tasks one after another, and the main looper. The executors and
 * the Handler are created with the instance and shared by every caller.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程调度：工作线程池、串行的后台线程和主线程
 */
public class TaskExecutor {

    /**
     * volatile is required for the double-checked locking in getInstance, so no thread sees a
     * partly built instance.
     */
    private static volatile TaskExecutor instance;

    /**
     * Creates threads as needed and reuses idle ones, so tasks here run in parallel with no fixed
     * upper limit.
     */
    private final ExecutorService workerPool = Executors.newCachedThreadPool();
    /**
     * One thread means tasks never overlap; a task that blocks delays every task submitted after
     * it.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * 在工作线程执行
     */
    public void execute(Runnable task) {
        workerPool.execute(task);
    }

    /**
     * 在串行的后台线程执行（文件读写、重试），按提交顺序运行
     */
    public void executeInBackground(Runnable task) {
        backgroundExecutor.execute(task);
    }

    /**
     * 投递到主线程执行
     */
    public void runOnMainThread(Runnable task) {
        // post queues the task even when called on the main thread, so it runs later rather than
        // inline.
        mainHandler.post(task);
    }

    /**
     * 同runOnMainThread
     */
    public void runOnUiThread(Runnable task) {
        runOnMainThread(task);
    }
}
