/*
 * Defines how a suspended computation is resumed and which context it resumes in.
 */
package continuations;

import context.CoroutineContext;

import core.Result;

/**
 * Where a suspended computation goes on: resumed with the outcome it waited for.
 */
public interface Continuation {
    /**
     * The context the computation runs in; when it is a dispatcher, SuspendMarkerKt.intercepted
     * resumes the continuation on that dispatcher.
     */
    CoroutineContext getContext();

    /**
     * The Result carries either a value or a failure, which getOrThrow throws.
     */
    void resumeWith(Result result);
}
