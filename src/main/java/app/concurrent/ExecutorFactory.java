/*
 * Offers one static factory that wraps a given Executor in a SerialExecutor.
 */
package app.concurrent;

import java.util.concurrent.Executor;

public abstract class ExecutorFactory {
    public static Executor serialExecutor(Executor executor) {
        return new SerialExecutor(executor);
    }
}
