package listeners

/** What the app registers to hear a conversation's events (see [conversation.ConversationEvents.listener]). */
interface ConversationEventListener
