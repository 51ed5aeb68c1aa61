/*
 * Binder contract for building camera updates, either a position at a zoom level or bounds with
 * padding, each returned wrapped for moveCamera.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface CameraUpdateFactoryDelegate extends IInterface {
  IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException;
  IObjectWrapper newLatLngBounds(LatLngBounds latLngBounds, int padding) throws RemoteException;
}
