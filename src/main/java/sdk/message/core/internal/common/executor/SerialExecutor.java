/*
 * Serialises tasks on a shared pool by keeping at most one of them submitted at a time. The rest
 * wait in the deque.
 */
package sdk.message.core.internal.common.executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its tasks one at a time, in the order given, on the pool's threads.
 */
public class SerialExecutor implements Executor {
    public final String name;
    private final Executor pool;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public SerialExecutor(String name, WorkingThreadPool pool) {
        this.name = name;
        this.pool = pool;
    }

    @Override
    public synchronized void execute(Runnable task) {
        // Each task is wrapped so that finishing it, even by throwing, submits the next one.
        tasks.add(() -> {
            try {
                task.run();
            } finally {
                scheduleNext();
            }
        });
        // active is null only when nothing is running, so only the first task of an idle run
        // starts the chain.
        if (active == null) {
            scheduleNext();
        }
    }

    /**
     * Synchronized on the same monitor as execute, so a finishing task and a new submission cannot
     * both start a task.
     */
    private synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            pool.execute(active);
        }
    }
}
