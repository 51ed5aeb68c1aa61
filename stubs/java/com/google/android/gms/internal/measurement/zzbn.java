// Stand-in for play-services-measurement's binder stub base
// (com.google.android.gms.internal.measurement.zzbn), which isn't served here: a real Binder that
// checks the interface token of each call.
package com.google.android.gms.internal.measurement;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the measurement binder stubs: each call carrying this stub's interface token goes to zza,
 * which a subclass overrides to read the arguments and call its method.
 */
public class zzbn extends Binder implements IInterface {
    protected zzbn(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            // The system's own codes (interface queries, dumps).
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return zza(code, data, reply, flags);
    }
}
