package listeners

/** Something that sends a conversation's events on to the app (see [conversation.ChatEventHandler]). */
interface ConversationEventSource
