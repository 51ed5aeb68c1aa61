package time

import app.core.TimeUtil

/** The chat's clock; the same thing as [TimeUtil]. */
object ServerTime {
    /** The same as [TimeUtil.currentTime]. */
    @JvmStatic
    fun getCurrentTime(): Long = TimeUtil.currentTime()
}
