/*
 * Task.run calls this after execute, before the task drops its links.
 */
package com.lanrato.riversdk.core.task;

/**
 * 任务执行结束的通知
 */
public interface TaskExecuteListener {

    void onTaskFinished(Task task);
}
