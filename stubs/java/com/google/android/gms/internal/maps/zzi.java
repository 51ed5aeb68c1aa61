// Stand-in for play-services-maps' map options handle (zzi), which isn't served here.
package com.google.android.gms.internal.maps;

import android.os.IInterface;

/**
 * The options of a map view; only its binder is used.
 */
public interface zzi extends IInterface {
}
