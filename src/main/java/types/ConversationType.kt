package types

/** The kinds of conversation listed for the visitor. */
enum class ConversationType { Chat, Call }
