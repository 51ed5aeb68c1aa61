/*
 * A single volatile end time is written by start and stop and read by isRunning from any thread.
 */
package helpers

import app.core.TimeUtil

/** The period in which a visitor waits for an operator to pick the chat up. */
object WaitingTimer {
    @Volatile
    private var endTime = 0L

    /** Starts a waiting period of [durationMillis] from now, replacing a running one. */
    @JvmStatic
    fun start(durationMillis: Long) {
        // For example, start(5000) at time 1000 sets 6000, and isRunning stays true until the
        // clock reaches 6000.
        endTime = TimeUtil.currentTime() + durationMillis
    }

    /** Ends the waiting period at once. */
    @JvmStatic
    fun stop() {
        endTime = 0L
    }

    /** True while a started period has neither run out nor been stopped. */
    @JvmStatic
    fun isRunning(): Boolean = TimeUtil.currentTime() < endTime
}
