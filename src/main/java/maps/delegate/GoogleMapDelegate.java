/*
 * Map-control calls made through a binder: moving the camera, registering a click listener,
 * clearing, limiting the camera target to bounds, traffic display, and adding ground and tile
 * overlays. getUiSettings and both overlay methods do not declare RemoteException.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;

public interface GoogleMapDelegate extends IInterface
{
	UiSettingsDelegate getUiSettings();
	void moveCamera(IObjectWrapper cameraUpdate) throws RemoteException;
	void setOnMapClickListener(OnMapClickListener onMapClickListener) throws RemoteException;
	void clear() throws RemoteException;
	void setLatLngBoundsForCameraTarget(LatLngBounds latLngBounds) throws RemoteException;
	void setTrafficEnabled(boolean value) throws RemoteException;
	zzah addGroundOverlay(GroundOverlayOptions options);
	zzl addTileOverlay(TileOverlayOptions options);
}
