/*
 * Bundles several throwables into one unchecked exception.
 */
package exceptions;

/**
 * Carries several errors that happened together as one; each is a suppressed exception of it,
 * in the order given.
 */
public final class CompositeException extends RuntimeException {

    public CompositeException(Throwable... errors) {
        // Example: three errors give "3 exceptions occurred" and three suppressed entries; no
        // errors give "0 exceptions occurred" and none.
        super(errors.length + " exceptions occurred");
        for (Throwable error : errors) {
            addSuppressed(error);
        }
    }
}
