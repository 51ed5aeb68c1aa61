package preferences

/** A value that the chat keeps in its preferences, under [key]. */
enum class PreferenceKey(val key: String) {
    /** The input-card types that the ongoing conversation's form has asked for, a set of strings. */
    OngoingConversationContextRequestedMessages("ongoing_conversation_context_requested_messages"),
}
