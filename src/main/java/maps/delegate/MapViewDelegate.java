/*
 * Entry contract for the maps side: it initializes with a wrapped context, creates map fragment
 * delegates from GoogleMapOptions, exposes the camera update factory and map options, and receives
 * start and ambient events.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.GoogleMapOptions;

public interface MapViewDelegate extends IInterface
{
  MapFragmentDelegate createMapFragmentDelegate(IObjectWrapper context, GoogleMapOptions args);
  void initialize(IObjectWrapper context, int args) throws RemoteException;
  CameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate();
  zzi getMapOptionsDelegate();
  int getApiVersion();
  void onEnterAmbient(IObjectWrapper context) throws RemoteException;
  void onStart(IObjectWrapper context, int args) throws RemoteException;
}
