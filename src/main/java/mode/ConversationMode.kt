package mode

/** How the visitor talks to the support: in writing, or by a call. */
enum class ConversationMode { Chat, Call }
