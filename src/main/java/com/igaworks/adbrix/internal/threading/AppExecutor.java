/*
 * Process-wide access point that sends Runnables either to the main thread or to a background
 * pool, both through one TaskRunner.
 */
package com.igaworks.adbrix.internal.threading;

import com.igaworks.adbrix.internal.task.BaseTask;

public final class AppExecutor extends BaseTask {

    public static volatile AppExecutor instance;

    public final TaskRunner runner = new TaskRunner();
    public static final TaskEntry sharedEntry = new TaskEntry(1);

    /**
     * Double-checked lazy init: the volatile field lets the unlocked read see a fully built
     * instance, and the lock stops two threads from creating two.
     */
    public static AppExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppExecutor.class) {
            if (instance == null) {
                instance = new AppExecutor();
            }
        }
        return instance;
    }



    public final void postToMain(Runnable task) {
        runner.postToMainThread(task);
    }
    public final void executeInBackground(Runnable task) {
        runner.execute(task);
    }
}
