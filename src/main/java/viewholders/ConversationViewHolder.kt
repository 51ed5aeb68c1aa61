package viewholders

/** The chat screen's holder of the conversation's header views. */
class ConversationViewHolder
