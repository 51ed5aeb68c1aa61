/*
 * Takes an untyped receiver and the continuation that a suspended call resumes later.
 */
package functions;

import continuations.Continuation;

/**
 * A suspending block with a receiver: returns its result, or SuspendMarkerKt.COROUTINE_SUSPENDED
 * when it will resume the continuation itself later.
 */
public interface SuspendBlock2 {
    Object invoke(Object receiver, Continuation continuation);
}
