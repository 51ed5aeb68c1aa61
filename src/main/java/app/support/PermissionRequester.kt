/*
 * Covers the runtime-permission flow for an Activity: whether an explanation is due, a request
 * through PermissionHelper, and after a refusal, a dialog that leads to the app's system settings
 * page. Every entry point does nothing when the activity is null.
 */
package app.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.ixtera.controller.multiwiiremote.R
import compat.PermissionHelper

/** Asks for the chat's runtime permissions (camera, microphone), and explains them when they were refused. */
object PermissionRequester {

    /** True when [activity] should explain why it needs [permission] before asking again. */
    @JvmStatic
    fun shouldShowRationale(activity: Activity?, permission: String): Boolean =
        activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    /** Asks for [permission]; the answer comes to [activity]'s onRequestPermissionsResult with [requestCode]. */
    @JvmStatic
    fun request(activity: Activity?, permission: String, requestCode: Int) {
        activity ?: return
        // Only one permission is asked for per request, and its answer arrives later through the
        // activity's callback.
        PermissionHelper.requestPermissions(activity, arrayOf(permission), requestCode)
    }

    /**
     * Shows [message] with a button that opens the app's settings page, where a refused permission
     * can be granted; [activity] gets the return from that page with [requestCode]. Null, with nothing
     * shown, without an activity.
     */
    @JvmStatic
    fun showPermissionDialog(activity: Activity?, requestCode: Int, message: String?): AlertDialog? {
        activity ?: return null
        // show() displays the dialog and returns it, so the caller can dismiss it later.
        return AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.hub_settings) { dialog, _ ->
                dialog.dismiss()
                // A package URI with the app's own package name opens this app's details page
                // rather than a list of apps.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.packageName, null))
                // The activity's onActivityResult gets requestCode when the user comes back from
                // settings, which is where the permission can be checked again.
                activity.startActivityForResult(intent, requestCode)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
