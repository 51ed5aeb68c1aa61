// Stand-in for play-services-measurement's UserAttributeParcel (here under its shrunk name l4_2),
// which isn't served here.
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user property: its name and value (a String, Long or Double, or null to clear it).
 */
public final class l4_2 implements Parcelable {
    public static final Creator<l4_2> CREATOR = new Creator<l4_2>() {
        @Override
        public l4_2 createFromParcel(Parcel source) {
            return new l4_2(source.readString(), source.readValue(l4_2.class.getClassLoader()));
        }

        @Override
        public l4_2[] newArray(int size) {
            return new l4_2[size];
        }
    };

    public final String name;
    public final Object value;

    public l4_2(String name, Object value) {
        this.name = name;
        // Any type is accepted, where Play services throws IllegalArgumentException for a value
        // that isn't a String, Long or Double.
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeValue(value);
    }
}
