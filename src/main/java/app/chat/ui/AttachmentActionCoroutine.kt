/*
 * Runs one attachment action chosen by an integer code. One branch opens a system chooser for any
 * openable file. The other opens the camera through the fragment once the camera permission is
 * granted, or otherwise asks for it through PermissionRequester using the same code.
 */
package app.chat.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.extensions.isNotNull
import app.support.PermissionRequester
import kotlinx.coroutines.CoroutineScope

class AttachmentActionCoroutine(
    private val action: Int,
    private val fragment: ChatFragment
) {
    suspend fun startOn(scope: CoroutineScope) {
        // 301 picks a file to upload, 302 captures an image with the camera
        when (action) {
            301 -> {
                // Nothing happens for this action when the fragment has no host activity.
                if (fragment.hostActivity().isNotNull()) {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    // The wildcard MIME type accepts any file, and CATEGORY_OPENABLE keeps the
                    // choice to content that can be opened as a stream.
                    intent.type = "*/*"
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    try {
                        fragment.hostActivity()?.startActivityForResult(
                            Intent.createChooser(intent, "Select a File to Upload"),
                            0
                        )
                    } catch (ignored: ActivityNotFoundException) {
                        // Reached when no installed app can handle the chooser intent, so the user
                        // gets a short toast instead of a crash.
                        Toast.makeText(
                            fragment.hostActivity(),
                            "Please install a File Manager.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            302 -> {
                if (fragment.hostActivity().isNotNull()
                    && ContextCompat.checkSelfPermission(
                        fragment.requireContext(),
                        Manifest.permission.CAMERA
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    fragment.openCamera()
                } else if (!fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    PermissionRequester.request(fragment.hostActivity(), Manifest.permission.CAMERA, 302)
                }
            }
        }
    }
}
