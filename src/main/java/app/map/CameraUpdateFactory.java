/*
 * Builds map camera updates by forwarding to a delegate that must first be set through initialize.
 * Until then, each builder throws from getFactory. Each builder null-checks its argument, asks the
 * delegate for an opaque update object and wraps it in a CameraUpdateHolder. RemoteException is
 * rethrown as RemoteCallException, which is unchecked, so callers need no try block.
 */
package app.map;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import maps.delegate.CameraUpdateFactoryDelegate;
import app.mapmodel.RemoteCallException;

public abstract class CameraUpdateFactory {
  private static CameraUpdateFactoryDelegate factory;
  
  public static void initialize(CameraUpdateFactoryDelegate delegate) {
    factory = (CameraUpdateFactoryDelegate)Preconditions.checkNotNull(delegate);
  }
  
  public static CameraUpdateHolder newLatLngBounds(LatLngBounds bounds, int padding) {
    Preconditions.checkNotNull(bounds, "bounds must not be null");
    try {
      return new CameraUpdateHolder(getFactory().newLatLngBounds(bounds, padding));
    } catch (RemoteException e) {
      throw new RemoteCallException(e);
    } 
  }
  
  public static CameraUpdateHolder newLatLngZoom(LatLng latLng, float zoom) {
    Preconditions.checkNotNull(latLng, "latLng must not be null");
    try {
      return new CameraUpdateHolder(getFactory().newLatLngZoom(latLng, zoom));
    } catch (RemoteException e) {
      throw new RemoteCallException(e);
    } 
  }
  
  private static CameraUpdateFactoryDelegate getFactory() {
    // A null factory throws NullPointerException carrying this message.
    return (CameraUpdateFactoryDelegate)Preconditions.checkNotNull(factory, "CameraUpdateFactory is not initialized");
  }
}
