// Stand-in for the support-chat SDK, which isn't served: what the chat view model reports about
// loading a conversation's messages.
package com.zoho.livechat.android.modules.messages.domain.entities

/** Whether the oldest messages, and the newest, have all been loaded. */
data class MessageSyncData(
    val isAllMessagesReceivedFromTop: Boolean = false,
    val hasMoreDataAvailableAtBottom: Boolean = false,
)

/** How far the file of the message [messageId] has been sent, in percent. */
data class MessageProgress(val messageId: String, val progress: Int)
