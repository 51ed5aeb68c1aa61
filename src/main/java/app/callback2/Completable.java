/*
 * subscribe is final and rejects a null observer with a NullPointerException before any subclass
 * code runs, so every operator gets that check and adds its behaviour only through p.
 */
package app.callback2;

/**
 * Base class of the completable operators in app.rx.completable: subscribe checks the observer
 * and hands it to the operator's own subscribe step, p.
 */
public abstract class Completable implements CompletableSource {

    @Override
    public final void subscribe(CompletableObserver observer) {
        if (observer == null) {
            throw new NullPointerException("observer is null");
        }
        p(observer);
    }

    /**
     * Subscribes the observer to what this operator does.
     */
    protected abstract void p(CompletableObserver observer);
}
