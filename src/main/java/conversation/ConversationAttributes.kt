package conversation

/** The app's one ConversationAttributes, under the name the conversation preference writer imports. */
typealias ConversationAttributes = entity.ConversationAttributes
