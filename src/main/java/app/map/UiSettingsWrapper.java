/*
 * Exposes one map UI setting: setEnabled turns the delegate's my-location button on or off and
 * rethrows RemoteException as the unchecked RemoteCallException.
 */
package app.map;

import android.os.RemoteException;

import maps.delegate.UiSettingsDelegate;
import app.mapmodel.RemoteCallException;

public final class UiSettingsWrapper {
  private final UiSettingsDelegate delegate;
  
  UiSettingsWrapper(UiSettingsDelegate delegate) {
    this.delegate = delegate;
  }
  
  public void setEnabled(boolean enabled) {
    try {
      delegate.setMyLocationButtonEnabled(enabled);
    } catch (RemoteException remoteException) {
      throw new RemoteCallException(remoteException);
    } 
  }
}
