// Stand-in for the YouTube Android Player API's initialization result,
// which isn't served here.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Why a player could not be initialized. The stand-in player always initializes, so nothing
 * reports one of these; none is an error that the user can fix.
 */
public enum YouTubeInitializationResult {
    /**
     * Only one value here; the real enum has many.
     */
    INTERNAL_ERROR;

    public boolean isUserRecoverableError() {
        return false;
    }

    /** A dialog that tells the user what went wrong. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
