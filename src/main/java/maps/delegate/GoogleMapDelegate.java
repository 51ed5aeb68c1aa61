package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import b2.b_2;

import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.maps.model.LatLngBounds;

import j2.f_2;
import j2.i_2;

/**
 * Calls declaring RemoteException can fail when the binder call fails. getUiSettings and the two
 * overlay methods declare none.
 */
public interface GoogleMapDelegate extends IInterface
{
	UiSettingsDelegate getUiSettings();
	void moveCamera(b_2 cameraUpdate) throws RemoteException;
	void setOnMapClickListener(OnMapClickListener onMapClickListener) throws RemoteException;
	void clear() throws RemoteException;
	void setLatLngBoundsForCameraTarget(LatLngBounds latLngBounds) throws RemoteException;
	void setTrafficEnabled(boolean value) throws RemoteException;
	zzah addGroundOverlay(i_2 options);
	zzl addTileOverlay(f_2 options);
}
