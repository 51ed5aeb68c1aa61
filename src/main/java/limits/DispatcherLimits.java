/*
 * Wraps a dispatcher in a view that queues submitted blocks and lets at most a set number of
 * runners drain them. dispatch queues the block, then starts a runner on the underlying dispatcher
 * only if a runner slot is free. Each runner keeps polling until the queue is empty. The runner
 * count is an atomic counter claimed by compare-and-set, so dispatching threads and runners share
 * the queue and the counter without locks.
 */
package limits;

import context.CoroutineContext;

import coroutine.CoroutineContextType;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Views of a dispatcher that bound how many of its blocks run at once.
 */
public final class DispatcherLimits {
    private DispatcherLimits() {
    }

    /**
     * Throws for zero or negative levels, and 1 and above pass.
     */
    public static void checkParallelism(int parallelism) {
        if (parallelism < 1) {
            throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
        }
    }

    /**
     * For a parallelism the dispatcher's own pool already bounds: the dispatcher itself, or, when a
     * name is given, a view under that name that adds no limit of its own.
     */
    public static CoroutineContextType createLimitedDispatcher(CoroutineContextType dispatcher, String name) {
        // Integer.MAX_VALUE slots let every dispatch start a runner, so the view only adds the
        // name.
        return name == null ? dispatcher : new LimitedDispatcher(dispatcher, Integer.MAX_VALUE, name);
    }

    public static CoroutineContextType createLimitedDispatcher(CoroutineContextType dispatcher, int parallelism, String name) {
        return new LimitedDispatcher(dispatcher, parallelism, name);
    }

    /**
     * Queues its blocks and has at most parallelism runners draining the queue on the underlying
     * dispatcher.
     */
    private static final class LimitedDispatcher extends CoroutineContextType implements Runnable {
        private final CoroutineContextType dispatcher;
        private final int parallelism;
        private final String name;
        private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
        private final AtomicInteger runners = new AtomicInteger();

        LimitedDispatcher(CoroutineContextType dispatcher, int parallelism, String name) {
            this.dispatcher = dispatcher;
            this.parallelism = parallelism;
            this.name = name;
        }

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            queue.add(block);
            // With parallelism 2, the first two dispatches each start a runner, and the third is
            // only queued and run by one of those two.
            if (tryAddRunner()) {
                dispatcher.dispatch(context, this);
            }
        }

        /**
         * One runner: drains the queue, then gives its place back. A block queued between the last
         * poll and the release takes the place again, so no block is left without a runner.
         */
        @Override
        public void run() {
            while (true) {
                Runnable block = queue.poll();
                if (block == null) {
                    runners.decrementAndGet();
                    // Checking again after giving the slot back catches a block that was queued
                    // while this runner still held the slot and whose dispatch found no slot free;
                    // if another runner claims the slot first, this one returns.
                    if (queue.isEmpty() || !tryAddRunner()) {
                        return;
                    }
                    continue;
                }
                try {
                    block.run();
                } catch (Throwable t) {
                    Thread thread = Thread.currentThread();
                    thread.getUncaughtExceptionHandler().uncaughtException(thread, t);
                }
            }
        }

        private boolean tryAddRunner() {
            while (true) {
                int count = runners.get();
                if (count >= parallelism) {
                    return false;
                }
                if (runners.compareAndSet(count, count + 1)) {
                    return true;
                }
            }
        }

        @Override
        public String toString() {
            return name != null ? name : dispatcher + ".limitedParallelism(" + parallelism + ")";
        }
    }
}
