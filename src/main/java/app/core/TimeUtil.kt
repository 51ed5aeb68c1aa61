package app.core

/** The chat's one clock: message ids and times, queue and waiting timers all read it. */
object TimeUtil {
    /** Milliseconds since the epoch, from the device clock. */
    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis()

    /** Milliseconds since the epoch (as [currentTime]). */
    @JvmStatic
    fun now(): Long = currentTime()
}
