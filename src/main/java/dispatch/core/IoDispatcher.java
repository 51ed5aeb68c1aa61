/*
 * Dispatches blocks onto the default dispatcher's scheduler with the fair flag set and tail
 * dispatch off, so IO work shares that scheduler instead of owning a separate pool.
 */
package dispatch.core;

import context.CoroutineContext;

import coroutine.CoroutineContextType;

import limits.DispatcherLimits;

public final class IoDispatcher extends CoroutineContextType {
    public static final IoDispatcher instance = new IoDispatcher();

    private IoDispatcher() {
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        DefaultDispatcher.instance.dispatchInternal(block, true, false);
    }

    @Override
    public CoroutineContextType limitedParallelism(int parallelism, String name) {
        DispatcherLimits.checkParallelism(parallelism);
        // The threshold here is MAX_POOL_SIZE, not the core size used by the default dispatcher.
        return parallelism >= DispatcherDefaults.MAX_POOL_SIZE ? DispatcherLimits.createLimitedDispatcher(this, name) : super.limitedParallelism(parallelism, name);
    }

    @Override
    public String toString() {
        return "Dispatchers.IO";
    }
}
