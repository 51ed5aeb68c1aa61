/*
 * A single stateless constant stands for a finished source, and complete and error hand it over
 * before signalling.
 */
package internal;

import app.callback2.CompletableObserver;
import disposables.Disposable;

/**
 * The Disposable of a source that ends at once, and the two ways of ending so.
 */
public enum EmptyDisposable implements Disposable {
    INSTANCE;

    @Override
    public void dispose() {
        // Nothing is running.
    }

    @Override
    public boolean isDisposed() {
        return true;
    }

    public static void complete(CompletableObserver observer) {
        // onSubscribe comes first, as observers expect the Disposable before any terminal event.
        observer.onSubscribe(INSTANCE);
        observer.onComplete();
    }

    public static void error(Throwable e, CompletableObserver observer) {
        observer.onSubscribe(INSTANCE);
        observer.onError(e);
    }
}
