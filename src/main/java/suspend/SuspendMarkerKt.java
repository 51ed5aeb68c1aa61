/*
 * Provides the pieces for starting a suspending block by hand. createCoroutineUnintercepted wraps
 * a block, its receiver and its completion into a continuation, and resuming that continuation
 * runs the block. intercepted can route any continuation's resumption through a dispatcher first.
 * COROUTINE_SUSPENDED is the sentinel that tells a finished block apart from one that will resume
 * completion itself.
 */
package suspend;

import context.CoroutineContext;

import continuations.Continuation;

import core.Result;
import core.ResultUnwrapKt;

import coroutine.CoroutineContextType;

import functions.SuspendBlock2;

/**
 * Creating and intercepting coroutines, and the marker a suspending block returns when it has
 * suspended.
 */
public final class SuspendMarkerKt {
    /**
     * Returned by a suspending block that resumes its continuation itself later.
     */
    public static final Object COROUTINE_SUSPENDED = new Object() {
        @Override
        public String toString() {
            return "COROUTINE_SUSPENDED";
        }
    };

    private SuspendMarkerKt() {
    }

    /**
     * The continuation resumed through the dispatcher that is its context; the continuation itself
     * when its context is no dispatcher.
     */
    public static Continuation intercepted(Continuation continuation) {
        CoroutineContext context = continuation.getContext();
        // Only a context that is itself a CoroutineContextType counts as a dispatcher; any other
        // context leaves resumption on the caller's thread.
        if (!(context instanceof CoroutineContextType)) {
            return continuation;
        }
        CoroutineContextType dispatcher = (CoroutineContextType) context;
        return new Continuation() {
            @Override
            public CoroutineContext getContext() {
                return context;
            }

            @Override
            public void resumeWith(Result result) {
                // The wrapper keeps the same context but turns the resume into a task the
                // dispatcher runs, so the resume happens wherever and whenever the dispatcher runs
                // it.
                dispatcher.dispatch(context, () -> continuation.resumeWith(result));
            }
        };
    }

    /**
     * A coroutine that, once resumed, runs block with receiver and resumes completion with what the
     * block returns or throws (unless the block suspended, leaving that to itself). It runs in
     * completion's context.
     */
    public static Continuation createCoroutineUnintercepted(SuspendBlock2 block, Object receiver, Continuation completion) {
        return new Continuation() {
            @Override
            public CoroutineContext getContext() {
                return completion.getContext();
            }

            @Override
            public void resumeWith(Result result) {
                Object outcome;
                try {
                    // A failed start result is thrown here, so it reaches completion as a failure
                    // without the block ever running.
                    result.getOrThrow();
                    outcome = block.invoke(receiver, completion);
                } catch (Throwable t) {
                    // Both a failed start and anything the block throws end the coroutine as a
                    // failed Result.
                    completion.resumeWith(Result.wrap(ResultUnwrapKt.createFailure(t)));
                    return;
                }
                // The check is by identity against the sentinel: a suspended block owns the resume
                // of completion, so resuming it here as well would resume it twice.
                if (outcome != COROUTINE_SUSPENDED) {
                    completion.resumeWith(Result.wrap(outcome));
                }
            }
        };
    }
}
