/*
 * Callback handed a GoogleMapDelegate once the map is ready.
 */
package maps.delegate;

import android.os.IInterface;

public interface OnMapReadyCallback extends IInterface  {
	void onMapReady(GoogleMapDelegate googleMap);
}
