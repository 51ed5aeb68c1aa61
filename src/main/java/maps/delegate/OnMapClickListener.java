/*
 * Callback that receives the map position of a click as a LatLng.
 */
package maps.delegate;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

public interface OnMapClickListener extends IInterface
{
    void onMapClick(LatLng latLng);
}
