/*
 * Provides the one shared default dispatcher, configured from DispatcherDefaults, which refuses to
 * be closed and reports itself as Dispatchers.Default.
 */
package dispatch.core;

import coroutine.CoroutineContextType;

import limits.DispatcherLimits;

public final class DefaultDispatcher extends BaseDispatcher {
    public static final DefaultDispatcher instance = new DefaultDispatcher();

    private DefaultDispatcher() {
        super(DispatcherDefaults.CORE_POOL_SIZE, DispatcherDefaults.MAX_POOL_SIZE, DispatcherDefaults.IDLE_KEEP_ALIVE_NANOS, DispatcherDefaults.SCHEDULER_NAME);
    }

    @Override
    public CoroutineContextType limitedParallelism(int parallelism, String name) {
        DispatcherLimits.checkParallelism(parallelism);
        // After checkParallelism is applied, a request at or above CORE_POOL_SIZE goes to
        // createLimitedDispatcher over this instance, and smaller values fall back to the
        // inherited behaviour.
        return parallelism >= DispatcherDefaults.CORE_POOL_SIZE ? DispatcherLimits.createLimitedDispatcher(this, name) : super.limitedParallelism(parallelism, name);
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}
