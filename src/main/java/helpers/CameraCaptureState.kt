/*
 * Gives Java callers a static photoUri that reads and writes CaptureState's field directly, so
 * both names always hold one value.
 */
package helpers

import android.net.Uri
import app.support.CaptureState

/** What the camera was asked to capture; the same thing as app.support.CaptureState. */
object CameraCaptureState {
    /** The same as [CaptureState.capturedImageUri]. */
    @JvmStatic
    var photoUri: Uri?
        get() = CaptureState.capturedImageUri
        set(value) {
            CaptureState.capturedImageUri = value
        }
}
