// Stand-in for play-services-measurement's upload payload (here under its shrunk name R1_2), which
// isn't served here; the files only hold it.
package com.google.android.gms.measurement.internal;

/**
 * A batch of measurement data to upload.
 */
public final class R1_2 {
}
