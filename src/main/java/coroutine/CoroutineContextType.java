/*
 * Base for dispatchers that run blocks on their own threads and can serve as coroutine contexts.
 */
package coroutine;

import context.CoroutineContext;

import limits.DispatcherLimits;

/**
 * A dispatcher: runs the blocks given to it on threads of its choosing. It is itself a coroutine
 * context, so a continuation whose context it is gets resumed through it.
 */
public abstract class CoroutineContextType implements CoroutineContext {
    /**
     * Runs block on a thread of this dispatcher's choosing.
     */
    public abstract void dispatch(CoroutineContext context, Runnable block);

    /**
     * A view of this dispatcher that runs at most parallelism of its blocks at once; name, when not
     * null, is what the view's toString gives.
     */
    public CoroutineContextType limitedParallelism(int parallelism, String name) {
        // Parallelism is checked before the limited view is created.
        DispatcherLimits.checkParallelism(parallelism);
        // The view wraps this dispatcher, whose threads still run the blocks.
        return DispatcherLimits.createLimitedDispatcher(this, parallelism, name);
    }
}
