package time

/** The chat's clock; the same thing as [app.core.TimeUtil]. */
object TimeUtil {
    /** Milliseconds since the epoch ([app.core.TimeUtil.currentTime]). */
    @JvmStatic
    fun currentTimeMillis(): Long = app.core.TimeUtil.currentTime()
}
