/*
 * One enum constant serves as the shared disposed marker, which holders compare by identity;
 * validate makes sure an observer's upstream is set only once.
 */
package internal;

import disposables.Disposable;
import plugins.RxJavaPlugins;

/**
 * The shared disposed state, and the check that an observer gets its upstream only once.
 */
public enum DisposableHelper implements Disposable {
    /**
     * Marks a place whose Disposable was disposed or never validly set.
     */
    DISPOSED;

    @Override
    public void dispose() {
        // Already disposed.
    }

    @Override
    public boolean isDisposed() {
        // The marker stands for a finished state, so it always reports disposed.
        return true;
    }

    /**
     * True if next may become the upstream: it is not null and current is not set yet. A second
     * upstream is disposed and reported to RxJavaPlugins.
     */
    public static boolean validate(Disposable current, Disposable next) {
        if (next == null) {
            RxJavaPlugins.q(new NullPointerException("next is null"));
            return false;
        }
        // The newcomer is disposed and the current one kept, so the first upstream stays in
        // charge.
        if (current != null) {
            next.dispose();
            RxJavaPlugins.q(new IllegalStateException("Disposable already set!"));
            return false;
        }
        return true;
    }
}
