/*
 * Map fragment reached through a binder: the caller forwards its own lifecycle events, and
 * getMapAsync later hands back a GoogleMapDelegate through OnMapReadyCallback.
 */
package maps.delegate;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface MapFragmentDelegate extends IInterface
{
	IObjectWrapper getView();
	void onCreate(Bundle bundle) throws RemoteException;
	void onResume() throws RemoteException;
	void onPause() throws RemoteException;
	void onDestroy() throws RemoteException;
	void onLowMemory() throws RemoteException;
	void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException;
}
