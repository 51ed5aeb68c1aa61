package events

/** What happened to a conversation; [listenerEvent] is the name the app's chat listener hears. */
enum class ConversationEventType(val listenerEvent: String) {
    /** The conversation started. */
    ChatStarted("CHAT_STARTED"),
}
