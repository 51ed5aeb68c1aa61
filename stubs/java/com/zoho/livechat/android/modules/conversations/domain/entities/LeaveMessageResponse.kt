// Stand-in for the support-chat SDK's answer to a message left by the offline form, which isn't served here.
package com.zoho.livechat.android.modules.conversations.domain.entities

/** A message left for the support: kept as the chat [chatId]. */
data class LeaveMessageResponse(val chatId: String)
