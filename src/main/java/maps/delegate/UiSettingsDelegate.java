/*
 * Binder contract for map UI settings, exposing only the my-location button toggle.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

public interface UiSettingsDelegate extends IInterface
{
	void setMyLocationButtonEnabled(boolean value) throws RemoteException;
}
