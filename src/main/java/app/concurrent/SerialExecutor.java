/*
 * A task starts only from scheduleNext, which runs either on the first submit to an idle executor
 * or from the finally block of the task before it. The tasks queue and active are read and written
 * only inside synchronized methods on this object.
 */
package app.concurrent;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the tasks given to it one at a time, in the order given, on the executor it wraps: each
 * task goes to that executor only when the one before it has finished.
 */
final class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable command) {
        tasks.add(() -> {
            try {
                command.run();
            } finally {
                // A task that throws still lets the next one run.
                scheduleNext();
            }
        });
        // active is null only when no wrapped task has been handed on or is unfinished, so this
        // starts the chain; otherwise the running task's finally block will reach this one.
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
