/*
 * Reacts to a chat update by first handing the chat, possibly null, to the callback, then, only
 * for a non-null chat, asking the view model to open it by chid and conversation id.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat

internal class ChatUpdateListener(
    private val onChatAvailable: (SalesIQChat?) -> Unit,
    private val model: PreChatFormViewModel
) {

    fun onChatUpdated(success: Boolean, chat: SalesIQChat?) {
        onChatAvailable(chat)
        chat?.let {
            model.openChat(
                it.chid,
                it.convID,
                true
            )
        }
    }
}
