/*
 * A composite task that runs a sub-graph between two private anchor tasks and can itself be one
 * node of a larger graph. Running the project runs the start anchor, whose execute calls
 * onProjectStart. Tasks added through Builder hang off the start anchor and lead into the finish
 * anchor, whose execute calls onProjectFinished. Pre-task edges given to the project go to the
 * start anchor and after-task edges go to the finish anchor, so outside tasks wait for the whole
 * sub-graph. The project also listens to every inner task and forwards each finish to its own
 * listeners.
 */
package com.lanrato.riversdk.core.task;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ProjectTask extends Task implements ProjectListener {
    private final static String LOG_TAG = "Project";
    private final static String DEFAULT_NAME = "RiverProject";

    private AnchorTask startTask;
    private AnchorTask finishTask;
    private List<ProjectListener> projectListeners = new ArrayList<>();

    public ProjectTask() {
        super(DEFAULT_NAME);
    }

    @Override
    public void run() {
        // Only the start anchor is run; inner tasks follow through the graph edges.
        if (startTask != null) {
            startTask.run();
        }
    }

    @Override
    public void execute() {
        // to do nothing
    }

    @Override
    protected void addAfterTask(Task task) {
        // These delegates need the anchors that Builder installs; a ProjectTask made with the bare
        // constructor has none.
        finishTask.addAfterTask(task);
    }

    @Override
    protected void addAfterTask(Task... tasks) {
        finishTask.addAfterTask(tasks);
    }

    @Override
    protected void removeAfterTask(Task task) {
        finishTask.removeAfterTask(task);
    }

    @Override
    protected void addPreTask(Task task) {
        startTask.addPreTask(task);
    }

    @Override
    protected void removePreTask(Task task) {
        startTask.removePreTask(task);
    }

    @Override
    public ArrayList<Task> getAfterTasks() {
        return finishTask.getAfterTasks();
    }

    @Override
    public ArrayList<Task> getPreTasks() {
        return startTask.getPreTasks();
    }

    @Override
    public boolean hasNext() {
        return finishTask.hasNext();
    }

    private void setStartTask(AnchorTask task) {
        this.startTask = task;
    }

    private void setFinishTask(AnchorTask task) {
        this.finishTask = task;
    }

    private void addProjectListener(ProjectListener listener) {
        this.projectListeners.add(listener);
    }

    @Override
    public void onProjectStart() {
        LogHelper.i(LOG_TAG, getTaskName() + " onPorjectExecuteStart");
        // The start is recorded in the shared monitor and the state reset to idle before project
        // listeners hear of it.
        if (monitor != null) {
            monitor.recordStart(getTaskName());
        }
        switchState(STATE_IDLE);

        if (!projectListeners.isEmpty()) {
            for (ProjectListener l : projectListeners) {
                l.onProjectStart();
            }
        }
    }

    @Override
    public void onProjectFinished() {
        // recycle clears projectListeners after they are notified, so each registered listener
        // hears this finish once.
        LogHelper.i(LOG_TAG, getTaskName() + " onPorjectExecuteFinished");
        if (monitor != null) {
            monitor.recordFinish(getTaskName());
        }

        switchState(STATE_FINISHED);

        if (!projectListeners.isEmpty()) {
            for (ProjectListener l : projectListeners) {
                l.onProjectFinished();
            }
        }
        notifyFinished();

        recycle();
    }

    @Override
    public void onTaskFinished(Task task) {
        // Reached for both anchors and every task added through Builder, since each registers the
        // project as its execute listener. Project listeners hear first, then listeners registered
        // on the project itself.
        LogHelper.i(LOG_TAG, getTaskName() + "-" + task.getTaskName() + " onTaskFinished");
        if (!projectListeners.isEmpty()) {
            for (ProjectListener l : projectListeners) {
                l.onTaskFinished(task);
            }
        }

        if (!this.taskExecuteListeners.isEmpty()) {
            for (TaskExecuteListener l : this.taskExecuteListeners) {
                l.onTaskFinished(task);
            }
        }
    }

    @Override
    protected void recycle() {
        super.recycle();
        projectListeners.clear();
    }

    public final static class Builder {
        private ProjectTask project;
        private AnchorTask startTask;
        private AnchorTask finishTask;
        private Task lastTask;
        private TaskMonitor monitor;
        private boolean dependsOnLast;

        public Builder() {
            resetBuilder();
        }

        /**
         * Creates a fresh project with its own anchors and monitor. build calls this too, so one
         * Builder can produce several independent projects.
         */
        private void resetBuilder() {
            this.project = new ProjectTask();
            this.startTask = new AnchorTask("StartTask", true, project);
            this.finishTask = new AnchorTask("FinishTask", false, project);
            this.project.setStartTask(startTask);
            this.project.setFinishTask(finishTask);
            this.monitor = new TaskMonitor();
            this.dependsOnLast = false;
            this.lastTask = null;
        }

        public Builder setProjectName(String projectName) {
            this.project.setTaskName(projectName);
            return this;
        }

        public Builder registerProjectExecuteListener(ProjectListener listener) {
            this.project.addProjectListener(listener);
            return this;
        }

        public Builder addTask(Task task) {
            // The previous task goes under the start anchor unless it declared dependencies. The
            // new task is linked to the finish anchor now, but is hung off the start anchor only
            // by the next addTask or by build.
            connectStartTask();

            task.addAfterTask(finishTask);
            task.registerTaskExecuteListener(project);
            task.setMonitor(monitor);

            this.dependsOnLast = false;
            lastTask = task;

            return this;
        }

        /**
         * Makes lastTask wait for target and drops target's direct edge to the finish anchor,
         * since target now reaches it through lastTask; dependsOnLast keeps lastTask off the start
         * anchor. Example: addTask(A), addTask(B), dependsOn(A), build gives start to A, A to B, B
         * to finish.
         */
        public Builder dependsOn(Task target) {
            if (this.lastTask != null) {
                target.addAfterTask(lastTask);
                target.removeAfterTask(this.finishTask);
                this.dependsOnLast = true;
            }
            return this;
        }

        public Builder dependsOn(Task... target) {
            if (this.lastTask != null && target != null && target.length > 0) {
                for (Task task : target) {
                    if (task != null) {
                        task.addAfterTask(lastTask);
                        task.removeAfterTask(this.finishTask);
                        this.dependsOnLast = true;
                    }
                }
            }
            return this;
        }

        /**
         * Goes through the other project's finish anchor, so lastTask waits for that whole
         * project. No finish edge is removed, because that anchor was never linked to this one.
         */
        public Builder dependsOn(ProjectTask projectTask) {
            if (this.lastTask != null && projectTask != null) {
                projectTask.addAfterTask(lastTask);
                this.dependsOnLast = true;
            }
            return this;
        }

        private void connectStartTask() {
            // lastTask could be null or finishTask when start
            if (!this.dependsOnLast && this.lastTask != null) {
                this.startTask.addAfterTask(lastTask);
            }
        }

        /**
         * With no tasks, the start anchor links straight to the finish anchor, so the project
         * still starts and finishes. The returned project keeps its anchors while the builder
         * resets.
         */
        public ProjectTask build() {
            if (lastTask == null) {
                lastTask = this.finishTask;
            }

            connectStartTask();
            ProjectTask ret = this.project;
            resetBuilder();

            return ret;
        }
    }

    /**
     * isStart picks which project callback execute fires, and the constructor registers the same
     * listener for the anchor's own finish.
     */
    private final static class AnchorTask extends Task {
        private final static String LOG_TAG = "AnchorTask";

        private boolean isStart;
        private ProjectListener listener;

        public AnchorTask(String name, boolean isStart, ProjectListener listener) {
            super(name);
            this.isStart = isStart;
            this.listener = listener;
            registerTaskExecuteListener(listener);
        }

        @Override
        public void execute() {
            if (this.listener != null) {
                if (this.isStart) {
                    this.listener.onProjectStart();
                } else {
                    this.listener.onProjectFinished();
                }
            }
        }
    }
}
