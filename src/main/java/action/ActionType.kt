package action

/** What the visitor asked to start. */
enum class ActionType { Chat, Call }
