package app.errors

/** Why a request about a chat failed; [code] is what listeners receive (ChatActionListener.onError's reason). */
enum class ChatErrorCode(val code: Int) {
    /** The conversation is not (or no longer) known. */
    INVALID_CONVERSATION_ID(404),

    /** No one of the chosen department is online to take the chat. */
    NO_ONLINE_USER_IN_DEPARTMENT(503),

    /** The chat is already being transferred. */
    CHAT_TRANSFER_ALREADY_IN_PROGRESS(409),
}
