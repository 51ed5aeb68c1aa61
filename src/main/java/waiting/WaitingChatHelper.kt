package waiting

/** The chats waiting for someone to take them; the same thing as app.data.WaitingChatStore. */
typealias WaitingChatHelper = app.data.WaitingChatStore
