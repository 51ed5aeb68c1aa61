/*
 * Receiving side of the click listener: code 1 decodes a LatLng with its CREATOR and passes it to
 * onMapClick, which subclasses implement.
 */
package maps.delegate;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;

public abstract class OnMapClickListenerStub extends zzb implements OnMapClickListener
{
	public OnMapClickListenerStub() {
		super("com.google.android.gms.maps.internal.IOnMapClickListener");
	}

	@Override
	protected final boolean zza(int what, Parcel data, Parcel reply, int flags)
	{
		switch (what)
		{
			case 1:
			{
				LatLng latLng = (LatLng) zzc.zza(data, LatLng.CREATOR);
				zzc.zzd(data);
				onMapClick(latLng);
				reply.writeNoException();
				return true;
			}
			// Any other code returns false and is left unhandled here.
			default: return false;
		}
	}
}
