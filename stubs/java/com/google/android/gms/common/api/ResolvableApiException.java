// Stand-in for Google Play services' ResolvableApiException (play-services-base), which isn't
// served here.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

/**
 * A failure that the user can resolve. The stand-in's only one is location being off, which its
 * resolution opens the system's location settings for, where Play services would show its own
 * dialog.
 */
public class ResolvableApiException extends ApiException {

    public ResolvableApiException(int statusCode) {
        super(statusCode);
    }

    /** Starts the resolution; its result reaches activity's onActivityResult with requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // This never throws SendIntentException, which Play services' version can when its pending
        // intent is cancelled.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
