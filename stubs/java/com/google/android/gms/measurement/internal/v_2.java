// Stand-in for play-services-measurement's EventParcel (here under its shrunk name v_2), which
// isn't served here.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An analytics event: its name, parameters, origin ("app", "auto"...) and time in milliseconds.
 */
public final class v_2 implements Parcelable {
    public static final Creator<v_2> CREATOR = new Creator<v_2>() {
        @Override
        public v_2 createFromParcel(Parcel source) {
            return new v_2(source.readString(), source.readBundle(v_2.class.getClassLoader()),
                    source.readString(), source.readLong());
        }

        @Override
        public v_2[] newArray(int size) {
            return new v_2[size];
        }
    };

    public final String name;
    public final Bundle params;
    public final String origin;
    public final long timeMillis;

    public v_2(String name, Bundle params, String origin, long timeMillis) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timeMillis = timeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // The bundle goes bare, where Play services wraps the parameters in an EventParams
        // parcelable.
        dest.writeBundle(params);
        dest.writeString(origin);
        dest.writeLong(timeMillis);
    }
}
