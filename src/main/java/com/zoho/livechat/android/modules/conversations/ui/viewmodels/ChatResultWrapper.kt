/*
 * Wraps a nullable-chat callback; its one method forwards each chat, null included, to it
 * unchanged.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat

internal class ChatResultWrapper(private val onChatAvailable: (chat: SalesIQChat?) -> Unit) {

    fun onChatAvailable(chat: SalesIQChat?) {
        onChatAvailable.invoke(chat)
    }
}
