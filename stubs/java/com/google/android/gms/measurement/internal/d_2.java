// Stand-in for play-services-measurement's ConditionalUserPropertyParcel (here under its shrunk
// name d_2), which isn't served here.
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user property of the app packageName that is set once its condition holds, and by whom
 * (origin).
 */
public final class d_2 implements Parcelable {
    public static final Creator<d_2> CREATOR = new Creator<d_2>() {
        @Override
        public d_2 createFromParcel(Parcel source) {
            return new d_2(source.readString(), source.readString(), l4_2.CREATOR.createFromParcel(source));
        }

        @Override
        public d_2[] newArray(int size) {
            return new d_2[size];
        }
    };

    public final String packageName;
    public final String origin;
    public final l4_2 property;

    public d_2(String packageName, String origin, l4_2 property) {
        this.packageName = packageName;
        this.origin = origin;
        this.property = property;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(origin);
        // Only these three fields travel, where Play services' parcel adds timestamps, trigger and
        // expiry events and an active flag.
        property.writeToParcel(dest, flags);
    }
}
