/*
 * Fixed sizing for the default scheduler. CORE_POOL_SIZE is 8 on 8 processors and 2 on one.
 * MAX_POOL_SIZE stays 64 unless more than 64 processors raise it to match.
 */
package dispatch.core;

import java.util.concurrent.TimeUnit;

/**
 * The sizes and name of the scheduler behind Dispatchers.Default and Dispatchers.IO.
 */
final class DispatcherDefaults {
    /** Threads for non-blocking work: one a processor, at least two. */
    static final int CORE_POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());
    /** Most threads in all, reached only while blocking (IO) work waits. */
    static final int MAX_POOL_SIZE = Math.max(64, CORE_POOL_SIZE);
    /** How long a thread above the core size waits for work before it ends. */
    static final long IDLE_KEEP_ALIVE_NANOS = TimeUnit.SECONDS.toNanos(60);
    static final String SCHEDULER_NAME = "DefaultDispatcher";

    private DispatcherDefaults() {
    }

    /**
     * Label for a task's mode: true gives "Blocking", false gives "Non-blocking".
     */
    static String taskModeToString(boolean taskMode) {
        return taskMode ? "Blocking" : "Non-blocking";
    }
}
