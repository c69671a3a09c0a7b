package com.dalvivo.cocoarsdk.scan.task.manager;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * task manager
 *
 */
public class TaskManager {

    private ExecutorService executorService;
    // max task number
    private final int MAX_TASK_NUMBER = 1;
    // current task number, changed on the tasks' threads and read by the worker
    private volatile int activeTaskNumber;
    private ConcurrentLinkedQueue<ITaskController> tasks;
    private volatile boolean isRunning;
    private ITaskController taskController;

    private Boolean isAvailable() {
        // Returns true while the count is below the limit. Only started() and completed() change
        // the count.
        if (activeTaskNumber < MAX_TASK_NUMBER) {
            return true;
        }
        return false;
    }

    public void addTask(ITaskController controller) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        if (tasks == null) {
            tasks = new ConcurrentLinkedQueue<>();
        }
        try {
            tasks.offer(controller);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
        // A worker is submitted only when none is running. A running loop also picks up tasks
        // queued later.
        if (!isRunning && !executorService.isShutdown()) {
            executorService.submit(new DoTask());
        }
    }

    public void completed() {
        activeTaskNumber--;

    }

    public void started() {
        activeTaskNumber++;

    }

    public void stop() {
        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }
        if (taskController != null) {
            taskController.cancel();
            taskController = null;
        }
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
            executorService = null;
        }
        activeTaskNumber = 0;
        // The old worker only ends its loop over the dropped queue, so the next addTask submits
        // a worker of its own to the new executor instead of waiting for that one to finish.
        isRunning = false;
    }

    /**
     * 线程执行实现类
     *
     */
    private class DoTask implements Runnable {
        @Override
        public void run() {
            isRunning = true;
            // While tasks remain and the count is at the limit, this loop spins without polling.
            // It ends only when the queue is empty; it keeps its own reference, so a stop() that
            // clears and drops the queue ends it.
            ConcurrentLinkedQueue<ITaskController> queue = tasks;
            while (!queue.isEmpty()) {
                if (isAvailable()) {
                    taskController = queue.poll();
                    if (taskController != null) {
                        taskController.executeAction();
                    }
                }
            }
            isRunning = false;
        }
    }
}
