/*
 * Static-only helper: resume hands result unchanged to the continuation's resumeWith, and the
 * private constructor prevents instances.
 */
package dispatch;

import continuations.Continuation;

import core.Result;

/**
 * Resumes a continuation; an intercepted one (SuspendMarkerKt.intercepted) goes through its
 * dispatcher.
 */
public final class ContinuationResumer {
    private ContinuationResumer() {
    }

    public static void resume(Continuation continuation, Result result) {
        continuation.resumeWith(result);
    }
}
