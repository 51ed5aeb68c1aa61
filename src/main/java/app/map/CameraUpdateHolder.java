/*
 * Immutable wrapper around the delegate's opaque update object. Its package-private constructor
 * rejects null.
 */
package app.map;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class CameraUpdateHolder {
    private final IObjectWrapper update;

    CameraUpdateHolder(IObjectWrapper update) {
        this.update = (IObjectWrapper)Preconditions.checkNotNull(update);
    }

    public final IObjectWrapper getUpdate() {
        return this.update;
    }
}
