/*
 * Holds one static hook, q, that passes an error to the current thread's uncaught-exception
 * handler.
 */
package plugins;

/**
 * Where the completable operators send errors that can no longer reach an observer.
 */
public final class RxJavaPlugins {

    private RxJavaPlugins() {
    }

    /**
     * Hands an undeliverable error to the current thread's uncaught-exception handler, as an
     * uncaught exception would be.
     */
    public static void q(Throwable error) {
        Thread thread = Thread.currentThread();
        // With no handler set on the thread, Java gives its thread group, which passes the error
        // up toward the default handler.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }
}
