// Stand-in for play-services-maps' GroundOverlayOptions, which isn't served here; the files set none
// of its options, so it goes over a Parcel empty.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The options of a ground overlay added to a map.
 */
public final class GroundOverlayOptions implements Parcelable {
    /**
     * This class has no CREATOR field, unlike Play services' class.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
