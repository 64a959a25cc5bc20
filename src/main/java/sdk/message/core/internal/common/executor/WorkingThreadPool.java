package sdk.message.core.internal.common.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool the SDK's work runs on; its threads end after a minute idle.
 */
public class WorkingThreadPool extends ThreadPoolExecutor {
    public final String name;

    public WorkingThreadPool(String name) {
        // Two threads at most. The queue is unbounded, so extra tasks wait instead of being
        // rejected.
        super(2, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Without this, the two core threads would never time out.
        allowCoreThreadTimeOut(true);
        this.name = name;
    }
}
