/*
 * Holds no state of its own and serves only as the enclosing type for MapClickListener, which
 * receives each clicked point as a LatLng.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * The map camera's position as OnCameraChangeListener receives it (nothing reads it yet), and the
 * listener for clicks on the map.
 */
public final class CameraPosition {
    /**
     * Receives each point of the map that is clicked (MapClickAdapter forwards them).
     */
    public interface MapClickListener {
        void onMapClick(LatLng latLng);
    }
}
