package config

import android.content.SharedPreferences
import app.common.DisplayUtil

/** The chat's settings kept on the device. */
object DeviceConfig {
    /** The same as [DisplayUtil.getPreferences]. */
    @JvmStatic
    fun getPreferences(): SharedPreferences? = DisplayUtil.getPreferences()
}
