/*
 * Wraps ActivityCompat's permission request, whose answer arrives in the activity's result
 * callback.
 */
package compat;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Runtime permission requests on every Android version: the answer comes back through the
 * activity's onRequestPermissionsResult.
 */
public final class PermissionHelper {

    /**
     * Only static methods; no instances.
     */
    private PermissionHelper() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
