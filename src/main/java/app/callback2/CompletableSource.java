/*
 * The single-method contract that Completable implements and observers subscribe to.
 */
package app.callback2;

/**
 * Something that finishes without a value: it tells the observer passed to subscribe either that
 * it completed or that it failed.
 */
public interface CompletableSource {
    void subscribe(CompletableObserver observer);
}
