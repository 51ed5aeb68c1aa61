package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import b2.b_2;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Binder interface whose results are camera update handles of the type passed to
 * GoogleMapDelegate.moveCamera.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {
  b_2 newLatLngZoom(LatLng latLng, float zoom) throws RemoteException;
  b_2 newLatLngBounds(LatLngBounds latLngBounds, int padding) throws RemoteException;
}
