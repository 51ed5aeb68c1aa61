/*
 * Turns any Throwable into something a method without checked exceptions can throw. An Error is
 * rethrown at once, a RuntimeException is returned as it is, and a checked exception is wrapped.
 * Callers write throw propagate(t).
 */
package util;

/**
 * Lets a caught Throwable out of a method that declares no checked exceptions.
 */
public final class ExceptionHelper {

    private ExceptionHelper() {
    }

    /**
     * Throws t if it is an Error; otherwise returns it as a RuntimeException (wrapped if it is a
     * checked exception) for the caller to throw.
     */
    public static RuntimeException propagate(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        return new RuntimeException(t);
    }
}
