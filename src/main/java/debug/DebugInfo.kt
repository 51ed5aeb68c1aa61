package debug

/** What the chat logs for debugging. */
sealed class DebugInfo {

    /** An event described by key-value pairs, such as "type" to "bot_trigger_waiting_timed_out". */
    data class KeyValues(val values: Map<String, Any?>) : DebugInfo()
}
