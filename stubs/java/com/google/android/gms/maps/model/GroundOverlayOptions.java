// Stand-in for play-services-maps' GroundOverlayOptions (here under its shrunk name j2.i_2), which
// isn't served here; the files set none of its options, so it goes over a Parcel empty.
package j2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The options of a ground overlay added to a map.
 */
public final class i_2 implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
