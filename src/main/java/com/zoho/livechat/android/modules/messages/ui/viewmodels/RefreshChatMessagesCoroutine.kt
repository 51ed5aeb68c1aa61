/*
 * Looks up the chat by conversation id, then by chid. It asks the model to refresh messages only
 * when no chat or no visitor id is found.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.utils.LiveChatUtil

private class RefreshChatMessagesCoroutine(
    private val convId: String,
    private val chid: String,
    private val model: ChatViewModel
) {
    suspend operator fun invoke() {
        val chat = LiveChatUtil.getChatFromConvID(convId) ?: LiveChatUtil.getChat(chid)
        if (chat?.visitorid == null) {
            model.refreshMessages(convId, chid)
        }
    }
}
