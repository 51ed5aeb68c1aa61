package app.tasks

/**
 * Would show the operator the text [text] that visitor [visitorId] is typing in chat [chid] of
 * session [sid]. The chat's replacement has no operator or server to show it to, so [send] sends
 * nothing.
 */
class ChatEventSender(
    val visitorId: String?,
    val text: String?,
    val sid: String?,
    val chid: String?,
) {
    /** Nothing: there is no operator to show the typing to. */
    fun send() {}
}
