/*
 * Extends AtomicReference, so its value is the current Disposable, and DISPOSED is a terminal
 * state. Both a and b replace the value through a compare-and-set loop, and dispose swaps in
 * DISPOSED. Once that marker is in place, every later swap disposes what it was given.
 */
package internal;

import disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the Disposable of whichever source runs now, so that one dispose reaches it. Once
 * disposed, every Disposable put in later is disposed at once.
 */
public final class SequentialDisposable extends AtomicReference<Disposable> implements Disposable {

    /**
     * Replaces the current Disposable without disposing it (it has finished); false if this was
     * disposed, in which case next is disposed.
     */
    public boolean a(Disposable next) {
        return swap(next) != DisposableHelper.DISPOSED;
    }

    /**
     * Replaces the current Disposable and disposes it; false if this was disposed, in which case
     * next is disposed.
     */
    public boolean b(Disposable next) {
        Disposable replaced = swap(next);
        // The marker means dispose won, and swap has already disposed next.
        if (replaced == DisposableHelper.DISPOSED) {
            return false;
        }
        if (replaced != null) {
            replaced.dispose();
        }
        return true;
    }

    /**
     * Puts next in place and returns what it replaced, or DISPOSED (having disposed next) when this
     * was disposed.
     */
    private Disposable swap(Disposable next) {
        for (;;) {
            Disposable current = get();
            if (current == DisposableHelper.DISPOSED) {
                if (next != null) {
                    next.dispose();
                }
                return current;
            }
            // A failed compare-and-set means another thread changed the value, so the loop rereads
            // and retries, and a concurrent dispose is never overwritten.
            if (compareAndSet(current, next)) {
                return current;
            }
        }
    }

    @Override
    public void dispose() {
        // getAndSet makes the dispose happen once: a second call reads DISPOSED and disposes
        // nothing.
        Disposable current = getAndSet(DisposableHelper.DISPOSED);
        if (current != null && current != DisposableHelper.DISPOSED) {
            current.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }
}
