// Stand-in for play-services-maps' ground overlay handle (IGroundOverlayDelegate),
// which isn't served here.
package com.google.android.gms.internal.maps;

import android.os.IInterface;

/**
 * A ground overlay added to a map; only its binder is used.
 */
public interface zzah extends IInterface {
}
