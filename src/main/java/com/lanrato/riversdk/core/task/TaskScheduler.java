/*
 * Holds graph state per instance. currentTask is the task being configured, and dirty records
 * whether it was attached after an unfinished task. Roots wait in pendingTasks until start or
 * submit moves them to readyQueue for dispatch. tasksByName holds every unfinished task. As each
 * task finishes, onTaskFinished releases its after-tasks and queues those with no pre-tasks left.
 * init must run before newInstance.
 */
package com.lanrato.riversdk.core.task;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 以图结构的方式执行任务：当节点A的工作做完后，通知A后面的节点B，
 * 如果节点B还依赖C，D，E节点，则等到C/D/E全部执行完毕后B才开始执行，
 * 如此反复，直至全部节点执行完毕。节点可在主线程或工作线程执行。
 */
public class TaskScheduler implements TaskExecuteListener {
    private static final String LOG_TAG = "IgniterManager";

    private static volatile boolean initialized = false;
    private static Context appContext;

    private Task currentTask;
    private List<TaskExecuteListener> listeners = new CopyOnWriteArrayList<>();
    private AtomicBoolean dirty = new AtomicBoolean(false);
    private ConcurrentLinkedQueue<Task> readyQueue = new ConcurrentLinkedQueue<>();
    private List<Task> pendingTasks = new ArrayList<>();
    /**
     * Keyed by name, so two tasks with the same name keep only the later one here.
     */
    private ConcurrentHashMap<String, Task> tasksByName = new ConcurrentHashMap<>();

    private TaskMonitor monitor = new TaskMonitor();

    /**
     * Static, so one init enables newInstance for every later instance; a null context leaves the
     * flag unset.
     */
    public static void init(Context applicationContext) {
        if (applicationContext != null) {
            appContext = applicationContext;
            initialized = true;
        }
    }

    public static TaskScheduler newInstance() {
        if (!initialized) {
            throw new RuntimeException("must call IgniterManager.init first!!");
        }
        return new TaskScheduler();
    }

    private TaskScheduler() {
    }

    /**
     * add a new task to stage for running.
     * @param task
     */
    public TaskScheduler addTask(Task task) {
        if (task == null) {
            LogHelper.e(LOG_TAG, "target task is null!!!");
            return this;
        }
        // The previous task is committed before it is replaced, so each task is judged only after
        // all of its dependsOn calls.
        commitCurrentTask();
        task.registerTaskExecuteListener(this);
        task.setMonitor(monitor);
        dirty.set(false);
        this.currentTask = task;
        tasksByName.put(currentTask.getTaskName(), currentTask);
        return this;
    }

    /**
     * set the pre-task of current task, there is only one task.
     * @param target
     */
    public TaskScheduler dependsOn(Task target) {
        if (currentTask == null) {
            LogHelper.e(LOG_TAG, "please add a task first!!!");
            return this;
        }

        if (target == null) {
            LogHelper.e(LOG_TAG, "target task is null!!!");
            return this;
        }

        // ConcurrentHashMap.contains tests values, so this checks that target was added here and
        // has not finished. A finished target is skipped, so the current task never waits on a
        // completion that already happened.
        if (!tasksByName.contains(target)) {
            LogHelper.e(LOG_TAG, "the dependsOn task is finished!!!");
            return this;
        }

        if (!target.isFinished()) {
            target.addAfterTask(currentTask);
            dirty.set(true);
        }

        return this;
    }

    /**
     * set the pre-task of current task, there are many tasks.
     * @param target
     */
    public TaskScheduler dependsOn(Task... target) {
        if (currentTask == null) {
            LogHelper.e(LOG_TAG, "please add a task first!!!");
            return this;
        }

        if (target == null || target.length == 0) {
            LogHelper.e(LOG_TAG, "target tasks is empty!!!");
            return this;
        }

        for (Task task : target) {
            // Applies the same check to each element; null or finished entries are logged and
            // skipped while the rest are still linked.
            if (task != null && tasksByName.contains(task)) {
                if (!task.isFinished()) {
                    task.addAfterTask(currentTask);
                    dirty.set(true);
                }
            } else {
                LogHelper.e(LOG_TAG, "the dependsOn task is null or finished!!!");
            }
        }

        return this;
    }

    /**
     * set the pre-task of current task with task name.
     * @param taskName
     */
    public TaskScheduler dependsOnTaskName(String taskName) {
        if (currentTask == null) {
            LogHelper.e(LOG_TAG, "please add a task first!!!");
            return this;
        }

        if (TextUtils.isEmpty(taskName) || !tasksByName.containsKey(taskName)) {
            LogHelper.e(LOG_TAG, "taskName is null or target task finished!!!");
            return this;
        }

        Task pendingTask = tasksByName.get(taskName);
        if (!pendingTask.isFinished()) {
            pendingTask.addAfterTask(currentTask);
            dirty.set(true);
        }

        return this;
    }

    private void commitCurrentTask() {
        // A dirty task is left out because releasePreTask queues it when its last pre-task
        // finishes.
        if (!dirty.get() && currentTask != null) {
            pendingTasks.add(currentTask);
        }
    }

    /**
     * Queues and dispatches every task that has no pending dependency; the rest are dispatched as
     * their pre-tasks finish.
     */
    public void start() {
        commitCurrentTask();
        readyQueue.addAll(pendingTasks);
        pendingTasks.clear();
        currentTask = null;
        dispatchNext();
    }

    private void dispatchNext() {
        if (readyQueue.isEmpty()) {
            return;
        }

        Task nextTask = readyQueue.poll();
        // poll can still return null if another thread empties the queue after the isEmpty check.
        if (nextTask == null) {
            return;
        }

        if (nextTask.runOnUiThread()) {
            TaskExecutor.getInstance().runOnMainThread(nextTask);
        } else {
            TaskExecutor.getInstance().execute(nextTask);
        }
        // the next ready task too, so independent tasks run side by side
        dispatchNext();
    }

    /**
     * Same steps as start, so tasks added after an earlier start can also be pushed.
     */
    public void submit() {
        commitCurrentTask();
        readyQueue.addAll(pendingTasks);
        pendingTasks.clear();
        currentTask = null;
        dispatchNext();
    }

    public Task getTask(String taskName) {
        // Returns null for an empty or unknown name, and for any task that has already finished.
        if (!TextUtils.isEmpty(taskName) && tasksByName.containsKey(taskName)) {
            return tasksByName.get(taskName);
        }
        return null;
    }

    /**
     * to get notification when each task finishes
     * @param listener
     */
    public void addListener(TaskExecuteListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TaskExecuteListener listener) {
        if (listener == null) {
            return;
        }

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onTaskFinished(Task task) {
        // External listeners hear first. The task then leaves tasksByName so later dependsOn calls
        // skip it, and finally its after-tasks are released and newly ready ones dispatched.
        LogHelper.e(LOG_TAG, "onTaskFinished task=" + task.getTaskName());
        if (!listeners.isEmpty()) {
            for (TaskExecuteListener l : listeners) {
                l.onTaskFinished(task);
            }
        }

        if (tasksByName.containsKey(task.getTaskName())) {
            tasksByName.remove(task.getTaskName());
        }

        if (task.hasNext()) {
            TaskListUtils.validateAfterTasks(task.getAfterTasks());
            for (Task nextTask : task.getAfterTasks()) {
                releasePreTask(task, nextTask);
            }
        }

        dispatchNext();
    }

    /**
     * synchronized makes the remove-then-check atomic, so exactly one finishing pre-task sees the
     * empty list. Example: B with pre-tasks A and C; A leaves [C], then C leaves [] and queues B.
     * An already empty list returns at once, so B is not queued twice.
     */
    public synchronized void releasePreTask(Task preTask, Task nextTask) {
        if (nextTask.getPreTasks().isEmpty()) {
            return;
        }

        nextTask.getPreTasks().remove(preTask);
        if (nextTask.getPreTasks().isEmpty()) {
            readyQueue.offer(nextTask);
        }
    }

    protected void reset() {
        // Clears listeners, registered names and ready tasks.
        listeners.clear();
        tasksByName.clear();
        readyQueue.clear();
    }
}
