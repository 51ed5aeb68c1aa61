// Stand-in for play-services-measurement's internal service object (here under its shrunk name
// L1_2), which isn't served here; the files only pass it on.
package com.google.android.gms.measurement.internal;

/**
 * The measurement service that app metadata is read from.
 */
public final class L1_2 {
}
