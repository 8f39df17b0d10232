/*
 * Times tasks by name. recordStart stores a reading of the elapsed-realtime clock, and
 * recordFinish removes it and logs the difference in milliseconds.
 */
package com.lanrato.riversdk.core.task;

import android.os.SystemClock;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录每个任务的开始和结束时间，结束时输出耗时
 */
public class TaskMonitor {
    private static final String TAG = "TaskMonitor";

    private final ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();

    public void recordStart(String taskName) {
        if (taskName != null) {
            // Entries are keyed by name, so a later start under the same name overwrites the
            // earlier one.
            startTimes.put(taskName, SystemClock.elapsedRealtime());
        }
    }

    public void recordFinish(String taskName) {
        if (taskName == null) {
            return;
        }
        Long start = startTimes.remove(taskName);
        // A finish with no matching start, or a second finish for the same start, logs nothing.
        if (start != null) {
            LogHelper.i(TAG, taskName + " cost " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
