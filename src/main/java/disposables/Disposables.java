/*
 * Factory for Disposable handles with no work attached; b() returns a new, independent flag on
 * each call.
 */
package disposables;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Makes Disposables.
 */
public final class Disposables {

    private Disposables() {
    }

    /**
     * A new Disposable that does nothing but remember that it was disposed.
     */
    public static Disposable b() {
        return new FlagDisposable();
    }

    /**
     * Extends AtomicBoolean, so a dispose on one thread is seen by isDisposed on any other, and
     * disposing twice changes nothing.
     */
    static final class FlagDisposable extends AtomicBoolean implements Disposable {
        @Override
        public void dispose() {
            set(true);
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }
}
