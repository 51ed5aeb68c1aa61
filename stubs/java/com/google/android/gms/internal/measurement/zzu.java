// Stand-in for play-services-measurement's named value (com.google.android.gms.internal.measurement
// .zzu), which isn't served here; the files only create it.
package com.google.android.gms.internal.measurement;

/**
 * A value under the name measurement's scripts know it by (e.g. "internal.appMetadata").
 */
public final class zzu {
    public final String name;
    public final Object value;

    public zzu(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
