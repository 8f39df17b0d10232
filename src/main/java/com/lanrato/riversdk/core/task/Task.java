/*
 * Base for one node in a dependency graph of Runnables. addAfterTask links both sides, so a
 * successor's preTasks list names each task it waits for. run times the task through an optional
 * TaskMonitor and moves state from IDLE to RUNNING to FINISHED around execute. It then tells each
 * registered listener and finally drops its links to other tasks, while the listener list stays in
 * place.
 */
package com.lanrato.riversdk.core.task;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务图中的一个节点：记录前置任务和后续任务，执行完后通知监听者（由TaskScheduler释放后续任务）
 */
public abstract class Task implements Runnable {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_FINISHED = 2;

    private String taskName;
    /**
     * Declared volatile so that isFinished on another thread sees the FINISHED value written at
     * the end of run.
     */
    private volatile int state = STATE_IDLE;
    /**
     * This flag is only exposed through runOnUiThread(), and this class never switches threads
     * itself.
     */
    private boolean runOnUiThread = false;

    private final ArrayList<Task> afterTasks = new ArrayList<>();
    private final ArrayList<Task> preTasks = new ArrayList<>();

    protected TaskMonitor monitor;
    protected List<TaskExecuteListener> taskExecuteListeners = new ArrayList<>();

    public Task(String name) {
        this.taskName = name;
    }

    public Task(String name, boolean runOnUiThread) {
        this(name);
        this.runOnUiThread = runOnUiThread;
    }

    @Override
    public void run() {
        if (monitor != null) {
            monitor.recordStart(taskName);
        }
        switchState(STATE_RUNNING);
        // If execute throws, state stays RUNNING, the monitor keeps the start time, and no
        // listener hears of the finish.
        execute();
        switchState(STATE_FINISHED);
        if (monitor != null) {
            monitor.recordFinish(taskName);
        }
        // Listeners release the successors, so the links must still be present here.
        notifyFinished();
        recycle();
    }

    public abstract void execute();

    protected void addAfterTask(Task task) {
        // Self-links are ignored so a task can never wait on itself. A successor that is already
        // linked is not added twice.
        if (task == null || task == this) {
            return;
        }
        if (!afterTasks.contains(task)) {
            afterTasks.add(task);
        }
        // Called even when the forward link already existed, and addPreTask's own contains check
        // keeps the call idempotent.
        task.addPreTask(this);
    }

    protected void addAfterTask(Task... tasks) {
        if (tasks == null) {
            return;
        }
        for (Task task : tasks) {
            addAfterTask(task);
        }
    }

    protected void removeAfterTask(Task task) {
        if (task == null) {
            return;
        }
        afterTasks.remove(task);
        // Removes both directions of the link, so the successor no longer waits on this task.
        task.removePreTask(this);
    }

    protected void addPreTask(Task task) {
        if (task != null && !preTasks.contains(task)) {
            preTasks.add(task);
        }
    }

    protected void removePreTask(Task task) {
        preTasks.remove(task);
    }

    public ArrayList<Task> getAfterTasks() {
        return afterTasks;
    }

    /**
     * 前置任务列表本身（TaskScheduler在前置任务结束时从中移除）
     */
    public ArrayList<Task> getPreTasks() {
        return preTasks;
    }

    public boolean hasNext() {
        return !afterTasks.isEmpty();
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    public boolean runOnUiThread() {
        return runOnUiThread;
    }

    public void registerTaskExecuteListener(TaskExecuteListener listener) {
        if (listener != null && !taskExecuteListeners.contains(listener)) {
            taskExecuteListeners.add(listener);
        }
    }

    public void setMonitor(TaskMonitor monitor) {
        this.monitor = monitor;
    }

    protected void switchState(int state) {
        this.state = state;
    }

    protected void notifyFinished() {
        // Iterates over a copy, so a listener that registers another listener during the callback
        // does not cause a ConcurrentModificationException.
        for (TaskExecuteListener listener : new ArrayList<>(taskExecuteListeners)) {
            listener.onTaskFinished(this);
        }
    }

    /**
     * 结束后释放与前后任务的连接。监听者保留：ProjectTask的结束锚点要在工程recycle之后
     * 仍能经由工程通知调度器，释放工程的后续任务。
     */
    protected void recycle() {
        afterTasks.clear();
        preTasks.clear();
    }
}
