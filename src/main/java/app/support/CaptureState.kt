package app.support

import android.net.Uri

/** What the camera was asked to capture, kept until its result comes back. */
object CaptureState {
    /** Where the camera writes the photo being taken; null when none is being taken. */
    @JvmStatic
    @Volatile
    var capturedImageUri: Uri? = null
}
