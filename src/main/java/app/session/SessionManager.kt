/*
 * Holds a process-wide session flag and a queue of threads waiting for it. connect sets the flag,
 * then starts and empties the queue. The only place that clears the flag is reconnect, which sets
 * it again at once. Message ids come from an atomic counter tied to the clock, so concurrent
 * callers never get the same id.
 */
package app.session

import app.core.TimeUtil
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** The visitor's chat session: whether it is connected, the tasks waiting for it, and its message ids. */
object SessionManager {
    private val connected = AtomicBoolean(false)
    private val pendingTasks = mutableListOf<Thread>()
    /**
     * Holds the last id handed out. For example, last id 1000 with the clock at 1000 gives 1001,
     * and the clock at 1005 then gives 1005.
     */
    private val lastMessageId = AtomicLong(0L)

    /** The session's clock, in milliseconds since the epoch. */
    @JvmStatic
    fun getCurrentTime(): Long = TimeUtil.currentTime()

    /** True between connect (or reconnect) and the end of the process. */
    @JvmStatic
    fun isConnected(): Boolean = connected.get()

    /** Opens the session, then starts the tasks that were queued while it was not connected. */
    @JvmStatic
    fun connect() {
        connected.set(true)
        // The queue is copied and cleared under the lock, so a task queued during the drain waits
        // for the next connect rather than being lost or started twice.
        val tasks = synchronized(pendingTasks) {
            pendingTasks.toList().also { pendingTasks.clear() }
        }
        // Threads are started outside the lock. Thread.start throws IllegalThreadStateException
        // for a thread already started, so a task queued twice fails on its second start.
        tasks.forEach { it.start() }
    }

    /** Drops the current session and opens a fresh one. */
    @JvmStatic
    fun reconnect() {
        connected.set(false)
        connect()
    }

    /** Queues [task] to be started on the next connect. */
    @JvmStatic
    fun addPendingTask(task: Thread) {
        // Tasks are queued even while connected. Such a task waits for the next connect or
        // reconnect.
        synchronized(pendingTasks) { pendingTasks.add(task) }
    }

    /** Forgets the queued tasks without starting them. */
    @JvmStatic
    fun clearPendingTasks() {
        synchronized(pendingTasks) { pendingTasks.clear() }
    }

    /**
     * A time-based message id above every id handed out before: the current time, or the last id
     * plus one when the clock has not moved past it.
     */
    @JvmStatic
    fun nextMessageId(): Long = lastMessageId.updateAndGet { last -> maxOf(getCurrentTime(), last + 1) }

    /** The same as [getCurrentTime]. */
    @JvmStatic
    fun getServerTime(): Long = getCurrentTime()

    /** The same as [getCurrentTime]. */
    @JvmStatic
    fun currentTime(): Long = getCurrentTime()

    /** The open session (this manager) while [isConnected]; null when not connected. */
    @JvmStatic
    fun getCurrentConnection(): Any? = if (isConnected()) this else null
}
