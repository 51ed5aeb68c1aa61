/*
 * Starts coroutines by resuming an intercepted continuation with a Unit result. If starting
 * throws, the failure is delivered to a completion continuation as a failed Result and is then
 * rethrown to the caller unchanged.
 */
package app.coroutines;

import core.Result;
import core.ResultUnwrapKt;
import core.UnitValue;
import continuations.Continuation;
import suspend.SuspendMarkerKt;
import functions.SuspendBlock2;
import dispatch.ContinuationResumer;

public abstract class CoroutineStartersKt {
    /**
     * Resumes the continuation with a failure Result, then throws th; the catch receives that same
     * throwable, and sneakyThrow rethrows it unchecked, so the caller sees the original exception,
     * checked or not.
     */
    private static final void resumeWithFailure(Continuation continuation, Throwable th) {
        try {
            Result.Companion companion = Result.companion;
            continuation.resumeWith(Result.wrap(ResultUnwrapKt.createFailure(th)));
            throw th;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The first continuation is the one started; the second only receives the failure if resuming
     * the first throws.
     */
    public static final void startCoroutine(Continuation continuation, Continuation continuation2) {
        try {
            ContinuationResumer.resume(SuspendMarkerKt.intercepted(continuation), Result.wrap(UnitValue.value));
        } catch (Throwable th) {
            resumeWithFailure(continuation2, th);
        }
    }

    /**
     * Builds a coroutine from the block with obj as receiver and continuation as completion; that
     * same continuation gets the failure if creation or the first resume throws.
     */
    public static final void startCoroutineWithReceiver(SuspendBlock2 suspendBlock2, Object obj, Continuation continuation) {
        try {
            ContinuationResumer.resume(SuspendMarkerKt.intercepted(SuspendMarkerKt.createCoroutineUnintercepted(suspendBlock2, obj, continuation)), Result.wrap(UnitValue.value));
        } catch (Throwable th) {
            resumeWithFailure(continuation, th);
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
