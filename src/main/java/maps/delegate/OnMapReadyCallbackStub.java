/*
 * Receiving side of the map-ready callback. For code 1 it turns the incoming binder into a
 * GoogleMapDelegate and passes it to onMapReady, which subclasses implement; any other code
 * returns false.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class OnMapReadyCallbackStub extends zzb implements OnMapReadyCallback
{
    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    protected final boolean zza(int what, Parcel data, Parcel reply, int flags)
    {
        switch (what)
        {
            case 1:
            {
                IInterface iInterface;
                IBinder iBinder = data.readStrongBinder();
                // A null binder gives onMapReady a null delegate.
                if(iBinder == null)
                {
                    iInterface = null;
                }
                else
                {
                    // An object in the same process that already implements GoogleMapDelegate is
                    // used directly. Otherwise the binder is wrapped in GoogleMapDelegateProxy so
                    // that calls go across it.
                    iInterface = iBinder.queryLocalInterface(("com.google.android.gms.maps.internal.IGoogleMapDelegate"));
                    if(iInterface instanceof GoogleMapDelegate) iInterface = (GoogleMapDelegate)iInterface;
                    else iInterface = new GoogleMapDelegateProxy(iBinder);
                }
                zzc.zzd(data);
                onMapReady((GoogleMapDelegate)iInterface);
                reply.writeNoException();
                return true;
            }
            default: return false;
        }
    }
}
