// Stand-in for play-services-measurement's binder stub base
// (com.google.android.gms.internal.measurement.zzbn), which isn't served here: the same binder
// base as the maps stand-in's, a real Binder that checks the interface token of each call.
package com.google.android.gms.internal.measurement;

import com.google.android.gms.internal.maps.zzb;

/**
 * Base of the measurement binder stubs: each call carrying this stub's interface token goes to zza,
 * which a subclass overrides to read the arguments and call its method.
 */
public class zzbn extends zzb {
    protected zzbn(String descriptor) {
        super(descriptor);
    }
}
