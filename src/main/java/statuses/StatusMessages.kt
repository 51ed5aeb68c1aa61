package statuses

/** The status lines the chat's title bar can show (ChatViewModel.getStatusMessage). */
object StatusMessages {
    /** A status of the chat itself. */
    enum class ChatStatusMessage {
        /** The chat waits for an operator to pick it up. */
        WaitingMessage,
    }
}
