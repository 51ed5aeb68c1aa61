// Stand-in for the drone camera library's parameters, which can't be had here (they come from a
// device): the stand-in camera has one firmware version.
package com.galnovik.lib;

import android.util.Log;

/**
 * Stand-in for the camera's parameters: the firmware version check that the app runs on
 * connecting.
 */
public final class BaseParams {
    /** The firmware version that the stand-in camera reports. */
    private static final String CAMERA_VERSION = "stand-in 1.0";

    private BaseParams() {
    }

    /** Asks the camera for its firmware version and logs it; the stand-in's always fits the app. */
    public static void check_version() {
        Log.i("BaseParams", "camera version " + CAMERA_VERSION);
    }
}
