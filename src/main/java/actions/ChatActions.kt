/*
 * Two stateless helpers for the chat's menu: one resets the three shared pending-screenshot fields
 * together, the other finishes the hosting activity.
 */
package actions

import android.app.Activity
import attachments.PendingImage

/** What the chat's menu does to the chat screen. */
object ChatActions {
    /** Drops the screenshot waiting to be sent and ends a close in progress. */
    @JvmStatic
    fun clearPending() {
        PendingImage.isPending = false
        PendingImage.file = null
        PendingImage.inProgress = false
    }

    /** Closes the chat screen hosted by [activity]. */
    @JvmStatic
    fun close(activity: Activity) {
        activity.finish()
    }
}
