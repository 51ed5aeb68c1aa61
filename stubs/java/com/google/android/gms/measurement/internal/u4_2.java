// Stand-in for play-services-measurement's AppMetadata parcel (here under its shrunk name u4_2),
// which isn't served here.
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which app a measurement call is about.
 */
public final class u4_2 implements Parcelable {
    public static final Creator<u4_2> CREATOR = new Creator<u4_2>() {
        @Override
        public u4_2 createFromParcel(Parcel source) {
            return new u4_2(source.readString());
        }

        @Override
        public u4_2[] newArray(int size) {
            return new u4_2[size];
        }
    };

    public final String packageName;

    public u4_2(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the package name travels, where Play services' AppMetadata also carries the
        // version, IDs and settings.
        dest.writeString(packageName);
    }
}
