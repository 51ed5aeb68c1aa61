package utils

import android.app.Activity

/** Checks on the activity that hosts a chat screen. */
object ActivityUtil {
    /** True while [activity] exists and is neither finishing nor destroyed. */
    @JvmStatic
    fun isActive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed
}
