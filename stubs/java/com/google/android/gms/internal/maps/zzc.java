// Stand-in for play-services-maps' parcel helpers (com.google.android.gms.internal.maps.zzc),
// which aren't served here.
package com.google.android.gms.internal.maps;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads and writes a Parcelable argument behind an int that says whether it is there (1) or null
 * (0), and checks that a call's data was read to the end.
 */
public final class zzc {
    /** Read and not used by UiSettingsDelegateProxy. */
    public static final int zza = 0;

    private zzc() {
    }

    public static Parcelable zza(Parcel parcel, Parcelable.Creator<? extends Parcelable> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void zzd(Parcel parcel) {
        int unread = parcel.dataAvail();
        if (unread > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unread);
        }
    }

    public static void zze(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
