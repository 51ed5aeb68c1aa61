/*
 * Two calls: dispose cancels, and isDisposed tells whether that happened.
 */
package disposables;

/**
 * A subscription that can be cancelled.
 */
public interface Disposable {
    void dispose();

    boolean isDisposed();
}
