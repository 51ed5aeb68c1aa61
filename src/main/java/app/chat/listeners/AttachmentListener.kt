package app.chat.listeners

/** Hears the chat's timers: the countdowns tick and the recording's time grows. */
interface AttachmentListener {
    /** A countdown ticked; [msecs] is what is left of it, in seconds. */
    fun onTick(msecs: Int)

    /** [elapsed] milliseconds have passed since the timed part of the chat began. */
    fun updateElapsedTime(elapsed: Long)

    /** The recording now lasts [duration] milliseconds. */
    fun onDurationUpdated(duration: Long)
}
