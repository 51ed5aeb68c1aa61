/*
 * Builds the failure object that a Result holds where a value would be, so getOrThrow can rethrow
 * it.
 */
package core;

/**
 * Makes the failed value that a Result carries in place of a value.
 */
public final class ResultUnwrapKt {
    private ResultUnwrapKt() {
    }

    /**
     * Returned as Object so it can go straight into Result.wrap.
     */
    public static Object createFailure(Throwable exception) {
        return new Failure(exception);
    }

    /**
     * Package-private, so only code in core, such as Result.getOrThrow, reads the exception.
     */
    static final class Failure {
        final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public String toString() {
            return "Failure(" + exception + ")";
        }
    }
}
