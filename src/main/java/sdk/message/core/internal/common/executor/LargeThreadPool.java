package sdk.message.core.internal.common.executor;

/**
 * A named pool for large tasks, built around the SDK's working pool.
 */
public class LargeThreadPool {
    public final String name;
    /**
     * This pool shares the given pool's threads and makes none of its own.
     */
    public final WorkingThreadPool pool;

    public LargeThreadPool(String name, WorkingThreadPool pool) {
        this.name = name;
        this.pool = pool;
    }
}
