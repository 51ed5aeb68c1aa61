package app.map;

import com.google.android.gms.common.internal.Preconditions;

import b2.b_2;

/**
 * The constructor rejects null, so getUpdate never returns null.
 */
public final class CameraUpdateHolder {
    private final b_2 update;

    CameraUpdateHolder(b_2 update) {
        this.update = (b_2)Preconditions.checkNotNull(update);
    }

    public final b_2 getUpdate() {
        return this.update;
    }
}
