/*
 * Runs small tasks through TaskScheduler and checks when they execute. Each test task appends its
 * name to a shared list when it runs, and the one named "last" also opens the latch the first test
 * waits on. The first test checks that a task depending on a ProjectTask waits for all the
 * project's inner tasks; the second checks that two tasks with no dependency can be running at the
 * same time.
 */
package com.lanrato.riversdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.task.ProjectTask;
import com.lanrato.riversdk.core.task.Task;
import com.lanrato.riversdk.core.task.TaskScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Start-up tasks run as a dependency graph: a task starts only after all its pre-tasks, also when
 * its pre-task is a whole project of inner tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskGraphTest {

    /**
     * Written from scheduler threads and read by the test thread, hence a thread-safe list.
     */
    private final List<String> order = new CopyOnWriteArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);

    private Task task(final String name) {
        return new Task(name) {
            @Override
            public void execute() {
                order.add(name);
                if ("last".equals(name)) {
                    // Only "last" counts down, so the await ends once the end of the chain has run
                    // and the list already holds everything before it.
                    done.countDown();
                }
            }
        };
    }

    @Test
    public void taskAfterAProjectRunsOnceAllItsInnerTasksFinished() throws Exception {
        Task first = task("first");
        Task second = task("second");
        ProjectTask project = new ProjectTask.Builder()
                .addTask(first)
                .addTask(second).dependsOn(first)
                .build();

        TaskScheduler.init(RuntimeEnvironment.getApplication());
        TaskScheduler scheduler = TaskScheduler.newInstance();
        scheduler.addTask(project);
        // The dependency is on the whole project, so "last" must wait for both inner tasks, not
        // just one.
        scheduler.addTask(task("last")).dependsOn(project);
        scheduler.start();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("first", "second", "last"), order);
        assertTrue(project.isFinished());
    }

    @Test
    public void independentTasksRunSideBySide() throws Exception {
        final CountDownLatch bothRunning = new CountDownLatch(2);
        final CountDownLatch finished = new CountDownLatch(2);
        final List<Boolean> met = new CopyOnWriteArrayList<>();
        TaskScheduler.init(RuntimeEnvironment.getApplication());
        TaskScheduler scheduler = TaskScheduler.newInstance();
        for (String name : new String[]{"a", "b"}) {
            scheduler.addTask(new Task(name) {
                @Override
                public void execute() {
                    bothRunning.countDown();
                    try {
                        // Each task waits for the other to count down; both record true only if
                        // the scheduler runs them concurrently, while run one after the other the
                        // first would time out after 2 s and record false.
                        met.add(bothRunning.await(2, TimeUnit.SECONDS));
                    } catch (InterruptedException e) {
                        met.add(false);
                    }
                    finished.countDown();
                }
            });
        }
        scheduler.start();

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(true, true), met);
    }
}
