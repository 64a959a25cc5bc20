package sdk.message.core.internal.common.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the SDK's worker threads: numbered, and daemons so that they never keep the process alive.
 */
public class WorkerThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        // Names are numbered from 1, as in Zalvitra-Worker-1, Zalvitra-Worker-2. The atomic count
        // keeps them distinct across threads.
        Thread thread = new Thread(runnable, "Zalvitra-Worker-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
