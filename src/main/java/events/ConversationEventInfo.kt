package events

/** The chat a conversation event happened to. */
typealias ConversationEventInfo = com.zoho.livechat.android.models.SalesIQChat
