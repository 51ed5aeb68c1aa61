package app.map;

import com.google.android.gms.common.internal.Preconditions;

import app.wrapper.ObjectWrapper;

/**
 * The constructor rejects null, so getUpdate never returns null.
 */
public final class CameraUpdateHolder {
    private final ObjectWrapper update;

    CameraUpdateHolder(ObjectWrapper update) {
        this.update = (ObjectWrapper)Preconditions.checkNotNull(update);
    }

    public final ObjectWrapper getUpdate() {
        return this.update;
    }
}
