/*
 * Adds project start and finish callbacks on top of the per-task finish callback.
 */
package com.lanrato.riversdk.core.task;

/**
 * 工程（一组任务）开始和结束的通知，同时收到其中每个任务的结束通知
 */
public interface ProjectListener extends TaskExecuteListener {

    void onProjectStart();

    void onProjectFinished();
}
