package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import b2.b_2;

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.GoogleMapOptions;

/**
 * Creates map fragment delegates and hands out the camera factory. Methods declaring
 * RemoteException can fail on each binder call.
 */
public interface MapViewDelegate extends IInterface
{
  MapFragmentDelegate createMapFragmentDelegate(b_2 context, GoogleMapOptions args);
  void initialize(b_2 context, int args) throws RemoteException;
  CameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate();
  zzi getMapOptionsDelegate();
  int getApiVersion();
  void onEnterAmbient(b_2 context) throws RemoteException;
  void onStart(b_2 context, int args) throws RemoteException;
}
