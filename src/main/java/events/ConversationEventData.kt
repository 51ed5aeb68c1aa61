package events

/** What happened to a conversation: the chat's one event type, [ConversationEvent]. */
typealias ConversationEventData = ConversationEvent
