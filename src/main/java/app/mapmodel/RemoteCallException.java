/*
 * Wraps a RemoteException unchecked, keeping it as the cause.
 */
package app.mapmodel;

import android.os.RemoteException;

/**
 * A failed binder call to the map, rethrown unchecked.
 */
public final class RemoteCallException extends RuntimeException {
    public RemoteCallException(RemoteException cause) {
        super(cause);
    }
}
