/*
 * Callback for a single-value source: it receives a subscription handle, a success value or an
 * error.
 */
package app.callback2;

import snapshot.BufferSnapshot;

public interface ResultCallback {
    void onSubscribe(BufferSnapshot d);
    void onSuccess(Object value);
    void onError(Throwable e);
}
