/*
 * Client side of a Binder interface for a map: each method fills the Parcel from zza() with its
 * arguments in a fixed order, then sends it with the method's transaction code, through zzc when
 * nothing comes back or through readBinder when the reply carries a binder to wrap. The codes and
 * the argument order must match what the remote side reads, and nothing here checks them.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.mapmodel.RemoteCallException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;

/**
 * Calls a map over its binder: each call writes its arguments in order and goes with the map's
 * transaction code. The calls that declare no RemoteException throw RemoteCallException instead.
 */
public final class GoogleMapDelegateProxy extends zza implements GoogleMapDelegate {
    GoogleMapDelegateProxy(IBinder iBinder) {
        // The descriptor string passed up names the remote interface the calls are addressed to.
        super(iBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    public UiSettingsDelegate getUiSettings() {
        // Code 25 carries no arguments; a null reply binder means there are no UI settings, and
        // null is returned.
        IBinder binder = readBinder(25, zza());
        if (binder == null) {
            return null;
        }
        // queryLocalInterface gives the object itself when the binder lives in this process, so a
        // local delegate is used directly and only a remote one is wrapped in
        // UiSettingsDelegateProxy.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
        return local instanceof UiSettingsDelegate ? (UiSettingsDelegate) local : new UiSettingsDelegateProxy(binder);
    }

    @Override
    public void moveCamera(IObjectWrapper cameraUpdate) throws RemoteException {
        Parcel parcel = zza();
        // A null camera update is sent as a null binder rather than left out, so the argument slot
        // stays in place.
        parcel.writeStrongBinder(cameraUpdate == null ? null : cameraUpdate.asBinder());
        zzc(4, parcel);
    }

    @Override
    public void setOnMapClickListener(OnMapClickListener onMapClickListener) throws RemoteException {
        Parcel parcel = zza();
        parcel.writeStrongBinder(onMapClickListener == null ? null : onMapClickListener.asBinder());
        zzc(28, parcel);
    }

    @Override
    public void clear() throws RemoteException {
        zzc(14, zza());
    }

    @Override
    public void setLatLngBoundsForCameraTarget(LatLngBounds latLngBounds) throws RemoteException {
        Parcel parcel = zza();
        zzc.zze(parcel, latLngBounds);
        zzc(95, parcel);
    }

    @Override
    public void setTrafficEnabled(boolean value) throws RemoteException {
        Parcel parcel = zza();
        // The boolean crosses as an int, 1 for true and 0 for false.
        parcel.writeInt(value ? 1 : 0);
        zzc(18, parcel);
    }

    @Override
    public zzah addGroundOverlay(GroundOverlayOptions options) {
        Parcel parcel = zza();
        zzc.zze(parcel, options);
        IBinder binder = readBinder(12, parcel);
        // The result is a zzah whose one method gives back the reply's binder; a null binder
        // yields null.
        return binder == null ? null : () -> binder;
    }

    @Override
    public zzl addTileOverlay(TileOverlayOptions options) {
        Parcel parcel = zza();
        zzc.zze(parcel, options);
        IBinder binder = readBinder(13, parcel);
        return binder == null ? null : () -> binder;
    }

    /**
     * Sends the call and returns the binder its reply carries.
     */
    private IBinder readBinder(int code, Parcel parcel) {
        try {
            // The binder is read before the reply is recycled, since a recycled parcel can't be
            // read.
            Parcel reply = zzJ(code, parcel);
            IBinder binder = reply.readStrongBinder();
            reply.recycle();
            return binder;
        } catch (RemoteException e) {
            // Wrapping the checked RemoteException lets getUiSettings, addGroundOverlay and
            // addTileOverlay use this without declaring RemoteException.
            throw new RemoteCallException(e);
        }
    }
}
