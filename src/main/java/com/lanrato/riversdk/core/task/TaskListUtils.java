/*
 * A single helper that prunes a task list in place.
 */
package com.lanrato.riversdk.core.task;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 后续任务列表的整理
 */
public class TaskListUtils {

    /**
     * 去掉列表中的null和重复项，保证遍历时每个后续任务只被释放一次
     */
    public static void validateAfterTasks(List<Task> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        // Keeps each task's first occurrence in its original order. For example, [A, null, B, A]
        // becomes [A, B].
        Set<Task> seen = new HashSet<>();
        Iterator<Task> it = tasks.iterator();
        while (it.hasNext()) {
            Task task = it.next();
            if (task == null || !seen.add(task)) {
                it.remove();
            }
        }
    }
}
