// Stand-in for Google Play services' Preconditions (play-services-basement), which isn't served
// here.
package com.google.android.gms.common.internal;

/**
 * Argument checks that throw NullPointerException for a null reference.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
