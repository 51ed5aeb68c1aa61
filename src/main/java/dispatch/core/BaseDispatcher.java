/*
 * Runs coroutine blocks on one CoroutineScheduler built from the pool sizes, idle keep-alive and
 * name given to the constructor. dispatch submits with the scheduler's default options, while
 * dispatchInternal lets a caller choose the fair and tail-dispatch flags passed to the scheduler's
 * enqueue.
 */
package dispatch.core;

import context.CoroutineContext;

import coroutine.CoroutineDispatcher;

public abstract class BaseDispatcher extends CoroutineDispatcher {
    private final int corePoolSize;
    private final long idleKeepAliveNanos;
    private final int maxPoolSize;
    private final String schedulerName;
    private CoroutineScheduler scheduler;

    public BaseDispatcher(int corePoolSize, int maxPoolSize, long idleKeepAliveNanos, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleKeepAliveNanos = idleKeepAliveNanos;
        this.schedulerName = schedulerName;
        // Must stay after the field assignments, because createScheduler reads those final fields
        // and would see zeros and null if it ran earlier.
        this.scheduler = createScheduler();
    }

    private final CoroutineScheduler createScheduler() {
        return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleKeepAliveNanos, this.schedulerName);
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        CoroutineScheduler.dispatch$default(this.scheduler, block, false, false, 6, null);
    }

    public final void dispatchInternal(Runnable block, boolean fair, boolean tailDispatch) {
        this.scheduler.enqueue(block, fair, tailDispatch);
    }
}
