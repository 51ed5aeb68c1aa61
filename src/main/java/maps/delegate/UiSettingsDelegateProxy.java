/*
 * Proxy that sends UiSettingsDelegate calls over the wrapped binder under the IUiSettingsDelegate
 * descriptor.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;

public final class UiSettingsDelegateProxy extends zza implements UiSettingsDelegate
{
	UiSettingsDelegateProxy(IBinder iBinder)
	{
		super(iBinder, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
	}

	@Override
	public final void setMyLocationButtonEnabled(boolean value) throws RemoteException {
		Parcel parcel = zza();
		int ignored = zzc.zza;
		// The boolean is sent as an int, 1 for true and 0 for false, and is passed with code 3 to
		// zzc; no reply is read.
		parcel.writeInt(value ? 1 : 0);
		zzc(3, parcel);
	}
}
