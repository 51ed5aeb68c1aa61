/*
 * Resolves the chat tied to an acknowledgement key and notifies the callback registered under that
 * same key with the result.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import acknowledgements.AcknowledgementCallbacks
import com.zoho.livechat.android.utils.LiveChatUtil
import uiresults.ChatResult
import uiresults.SalesIQError

internal suspend fun emitChatActionOnFailure(acknowledgementKey: String) {
    val chat = LiveChatUtil.getChatWithAnyId(acknowledgementKey)
    // A missing chat still notifies, as a CHAT_NOT_FOUND failure.
    val chatResult = if(chat != null) {
        ChatResult.success(LiveChatUtil.getVisitorChatObject(chat))
    } else ChatResult.failure(SalesIQError.CHAT_NOT_FOUND)
    AcknowledgementCallbacks.notifyResult(acknowledgementKey, chatResult)
}
