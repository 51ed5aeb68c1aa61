package channels

/** The kind of conversation started in a channel. */
enum class ChatType { Chat, Call }
