/*
 * Runs submitted blocks on its own threads through one queue and a few counters, all guarded by
 * the scheduler's monitor. enqueue places a task, then either starts a Worker or wakes a waiting
 * one. Each Worker loops through takeTask, which releases the counter of the task it just ran and
 * then takes the next task that pollReady allows, or waits. Non-blocking tasks beyond the running
 * limit stay queued, while blocking tasks behind them may pass.
 */
package dispatch.core;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * The thread pool behind the dispatchers. Non-blocking tasks get up to corePoolSize threads and
 * run at most corePoolSize at once, whatever threads the blocking ones added; fair (blocking) tasks
 * may add threads up to maxPoolSize, and a thread above the core size ends after
 * idleKeepAliveNanos without work. Threads are daemons named after the scheduler.
 */
final class CoroutineScheduler {
    private final int corePoolSize;
    private final int maxPoolSize;
    private final long idleKeepAliveNanos;
    private final String schedulerName;
    // All of the state below is guarded by this.
    private final ArrayDeque<Task> queue = new ArrayDeque<>();
    /**
     * Threads started and not yet ended. It is raised before start in enqueue, and lowered when a
     * thread times out in takeTask or is interrupted.
     */
    private int workers;
    private int idleWorkers;
    private int nextWorkerId;
    // Non-blocking tasks waiting in the queue, and running.
    private int queuedCpu;
    private int runningCpu;
    // Blocking tasks running, whose threads non-blocking tasks may not count on.
    private int runningBlocking;

    CoroutineScheduler(int corePoolSize, int maxPoolSize, long idleKeepAliveNanos, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleKeepAliveNanos = idleKeepAliveNanos;
        this.schedulerName = schedulerName;
    }

    /**
     * Queues block for one of the pool's threads. A non-fair block queued from one of those threads
     * runs next, ahead of the queue, unless tailDispatch sends it to the back; a fair block always
     * goes to the back. A thread is started while more tasks may start than threads are idle.
     */
    synchronized void enqueue(Runnable block, boolean fair, boolean tailDispatch) {
        Task task = new DispatchTask(block, System.nanoTime(), fair);
        Thread caller = Thread.currentThread();
        // Only a thread of this very scheduler gets the front slot, so tasks from anywhere else
        // keep FIFO order.
        if (!fair && !tailDispatch && caller instanceof Worker && ((Worker) caller).owner() == this) {
            queue.addFirst(task);
        } else {
            queue.addLast(task);
        }
        if (!fair) {
            queuedCpu++;
        }
        // The tasks that may start now: the blocking ones, and non-blocking ones up to corePoolSize.
        int ready = queue.size() - queuedCpu + Math.min(queuedCpu, corePoolSize - runningCpu);
        // Non-blocking work may add threads past corePoolSize only as far as threads are tied up
        // in blocking tasks. When no thread is started, one waiter is woken instead.
        if (ready > idleWorkers && workers < (fair ? maxPoolSize : Math.min(maxPoolSize, corePoolSize + runningBlocking))) {
            workers++;
            new Worker(schedulerName + "-worker-" + (++nextWorkerId)).start();
        } else {
            notify();
        }
    }

    /**
     * enqueue with defaults: bit 2 of mask makes fair false, bit 4 makes tailDispatch false; the
     * last argument is unused.
     */
    static void dispatch$default(CoroutineScheduler scheduler, Runnable block, boolean fair, boolean tailDispatch, int mask, Object unused) {
        scheduler.enqueue(block, (mask & 2) == 0 && fair, (mask & 4) == 0 && tailDispatch);
    }

    /**
     * The next task that may start, waiting for one, after done (null at first) has ended; null
     * when this thread, being above the core size, has waited idleKeepAliveNanos in vain and so ends.
     */
    private synchronized Task takeTask(Task done) throws InterruptedException {
        if (done != null && done.taskMode) {
            runningBlocking--;
        } else if (done != null) {
            runningCpu--;
            if (queuedCpu > 0) {
                // A freed non-blocking slot may let through a queued task that waiting threads had
                // to skip, so one of them is woken.
                notify();
            }
        }
        // The deadline is set once per call, so idle time counts from the end of the last task,
        // not from each wake-up.
        long deadline = System.nanoTime() + idleKeepAliveNanos;
        Task task;
        while ((task = pollReady()) == null) {
            long left = deadline - System.nanoTime();
            // A thread may end only while the pool is above core size, and whichever thread times
            // out first is the one that goes.
            if (workers > corePoolSize && left <= 0) {
                workers--;
                return null;
            }
            idleWorkers++;
            try {
                if (workers > corePoolSize) {
                    // The +1 keeps the timeout above zero, since wait(0) waits forever; 500000 ns
                    // left gives wait(1).
                    wait(left / 1_000_000L + 1);
                } else {
                    wait();
                }
            } finally {
                // The finally block keeps idleWorkers right even when wait is interrupted.
                idleWorkers--;
            }
        }
        return task;
    }

    /**
     * Takes the first queued task that may start: a blocking one, or a non-blocking one while fewer
     * than corePoolSize run.
     */
    private Task pollReady() {
        for (Iterator<Task> it = queue.iterator(); it.hasNext(); ) {
            Task task = it.next();
            // Skipped non-blocking tasks stay where they are, so a blocking task behind them runs
            // first.
            if (task.taskMode || runningCpu < corePoolSize) {
                it.remove();
                if (task.taskMode) {
                    runningBlocking++;
                } else {
                    queuedCpu--;
                    runningCpu++;
                }
                return task;
            }
        }
        return null;
    }

    private final class Worker extends Thread {
        Worker(String name) {
            super(name);
            // Daemon threads, so idle workers never keep the process alive.
            setDaemon(true);
        }

        CoroutineScheduler owner() {
            return CoroutineScheduler.this;
        }

        @Override
        public void run() {
            try {
                Task task = null;
                // The previous task goes back in so that takeTask can release its slot; a null
                // return ends the thread.
                while ((task = takeTask(task)) != null) {
                    try {
                        task.run();
                    } catch (Throwable t) {
                        // A failing task is reported to this thread's handler, and the worker goes
                        // on with the next task.
                        getUncaughtExceptionHandler().uncaughtException(this, t);
                    }
                }
            } catch (InterruptedException e) {
                synchronized (CoroutineScheduler.this) {
                    // An interrupt while waiting ends the thread, and workers is lowered under the
                    // same lock that guards it.
                    workers--;
                }
            }
        }
    }
}
