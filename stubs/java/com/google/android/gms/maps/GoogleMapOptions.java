// Stand-in for play-services-maps' GoogleMapOptions, which isn't served here; the files only name
// the type.
package com.google.android.gms.maps;

/**
 * The options a map is created with.
 */
public final class GoogleMapOptions {
}
