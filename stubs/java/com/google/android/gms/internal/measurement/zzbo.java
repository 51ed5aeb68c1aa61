// Stand-in for play-services-measurement's parcel helpers
// (com.google.android.gms.internal.measurement.zzbo), which aren't served here.
package com.google.android.gms.internal.measurement;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a call's arguments: a Parcelable behind an int that says whether it is there (1) or null
 * (0), a boolean as an int; and checks that the data was read to the end.
 */
public final class zzbo {
    private zzbo() {
    }

    public static <T extends Parcelable> T zza(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void zzc(Parcel parcel) {
        int unread = parcel.dataAvail();
        if (unread > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unread);
        }
    }

    public static boolean zzg(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
