/*
 * Carries a continuation's outcome in one field, holding either a plain value or a failure, which
 * getOrThrow tells apart by type.
 */
package core;

/**
 * The outcome a continuation is resumed with: a value, or a failure made by
 * ResultUnwrapKt.createFailure.
 */
public final class Result {
    /** Holds nothing; CoroutineStartersKt reads it before it makes a failure. */
    public static final Companion companion = new Companion();

    /**
     * Either the value itself or a ResultUnwrapKt.Failure.
     */
    private final Object value;

    private Result(Object value) {
        this.value = value;
    }

    /**
     * Takes values and failures alike; a failure from createFailure makes a failed result.
     */
    public static Result wrap(Object value) {
        return new Result(value);
    }

    /**
     * The value, or the failure's throwable thrown.
     */
    public Object getOrThrow() throws Throwable {
        // Failures are told apart by type, so getOrThrow rethrows the original throwable.
        if (value instanceof ResultUnwrapKt.Failure) {
            throw ((ResultUnwrapKt.Failure) value).exception;
        }
        return value;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
