// Stand-in for play-services-maps' tile overlay handle (ITileOverlayDelegate),
// which isn't served here.
package com.google.android.gms.internal.maps;

import android.os.IInterface;

/**
 * A tile overlay added to a map; only its binder is used.
 */
public interface zzl extends IInterface {
}
