/*
 * Client-side proxy that turns CameraUpdateFactoryDelegate calls into Parcel transactions on the
 * wrapped binder under the ICameraUpdateFactoryDelegate descriptor. Each method fills a parcel
 * from zza() with the model object and then the number, and hands it to zzJ with its own code. It
 * reads the camera update as a strong binder from the parcel zzJ returns, then recycles that
 * parcel.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactoryDelegateProxy extends zza implements CameraUpdateFactoryDelegate
{
	/**
	 * Package-private, so only code in maps.delegate creates these from a binder.
	 */
	CameraUpdateFactoryDelegateProxy(IBinder iBinder) {
		super(iBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
	}

	@Override
	public final IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException {
		Parcel parcel = zza();
		// The receiving side reads fields in the order they are written, so the location must come
		// before the zoom.
		zzc.zze(parcel, latLng);
		parcel.writeFloat(zoom);
		parcel = zzJ(9, parcel);
		IObjectWrapper result = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
		parcel.recycle();
		return result;
	}

	@Override
	public final IObjectWrapper newLatLngBounds(LatLngBounds latLngBounds, int padding) throws RemoteException {
		Parcel parcel = zza();
		zzc.zze(parcel, latLngBounds);
		parcel.writeInt(padding);
		parcel = zzJ(10, parcel);
		IObjectWrapper result = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
		parcel.recycle();
		return result;
	}
}
