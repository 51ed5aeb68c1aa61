/*
 * Base for queued work: the scheduler reads taskMode to choose which counters a task moves, and
 * the time is fixed at construction.
 */
package dispatch.core;

/**
 * A block queued on a CoroutineScheduler, stamped with the time it was submitted (System.nanoTime)
 * and its mode (true: it may block, see DispatcherDefaults.taskModeToString).
 */
abstract class Task implements Runnable {
    final long submissionTime;
    final boolean taskMode;

    Task(long submissionTime, boolean taskMode) {
        this.submissionTime = submissionTime;
        this.taskMode = taskMode;
    }
}
