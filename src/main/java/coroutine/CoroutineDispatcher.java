/*
 * Marks dispatchers with their own threads as closeable.
 */
package coroutine;

import java.io.Closeable;

/**
 * A dispatcher that owns its threads, so it can be closed.
 */
public abstract class CoroutineDispatcher extends CoroutineContextType implements Closeable {
    /**
     * Releases the dispatcher's threads.
     */
    @Override
    public abstract void close();
}
