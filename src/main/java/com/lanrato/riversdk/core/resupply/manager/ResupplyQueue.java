/*
 * Keeps pending resupply tasks in first-in, first-out order behind one lock. Every method is
 * synchronized on the queue. Both add methods skip a null task or one already present by equals,
 * and poll hands tasks out from the head.
 */
package com.lanrato.riversdk.core.resupply.manager;

import com.lanrato.riversdk.core.resupply.model.ResupplyTask;

import java.util.LinkedList;

/**
 * 线程安全的补单任务队列；已在队列中的任务不会重复加入
 */
public class ResupplyQueue {

    private final LinkedList<ResupplyTask> tasks = new LinkedList<>();

    public synchronized void add(ResupplyTask task) {
        if (task != null && !tasks.contains(task)) {
            tasks.addLast(task);
        }
    }

    /**
     * 插入到指定位置，0为队首
     */
    public synchronized void add(ResupplyTask task, int index) {
        if (task != null && !tasks.contains(task)) {
            // The index is clamped to 0..size. On a 2-task queue, -3 inserts at the head and 99
            // appends at the tail.
            tasks.add(Math.max(0, Math.min(index, tasks.size())), task);
        }
    }

    public synchronized int size() {
        return tasks.size();
    }

    /**
     * 取出并移除队首任务，队列为空时返回null
     */
    public synchronized ResupplyTask poll() {
        return tasks.poll();
    }

    public synchronized void clear() {
        tasks.clear();
    }

    public synchronized boolean remove(ResupplyTask task) {
        return tasks.remove(task);
    }
}
