/*
 * A plain callback contract with no default methods; implementers handle all three events.
 */
package app.callback2;

import disposables.Disposable;

/**
 * Receives the events of a CompletableSource: onSubscribe first, then one of onComplete or
 * onError.
 */
public interface CompletableObserver {
    void onSubscribe(Disposable d);

    void onComplete();

    void onError(Throwable e);
}
