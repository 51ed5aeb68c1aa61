package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.delay

// With a typing delay the messages are added and shown as typing for their delay; otherwise each one is synced.
internal suspend fun ChatViewModel.updateTypingAndSyncMessages(
    defaultTypingDelay: Long?,
    messageList: List<Message>
){
    if (defaultTypingDelay != null){
        addMessages(messageList, true)

        // Messages are handled one at a time, so each one waits out the delay of the one before.
        messageList.forEach {
            updateMessageTypingStatus(it.chatId, it.id, true)
            // Delays are in seconds, e.g. 2 pauses 2000 ms.
            delay((it.meta?.typingDelay ?: defaultTypingDelay) * 1000)
            updateMessageTypingStatus(it.chatId, it.id)
        }
    } else{
        messageList.forEach { syncMessage(it) }
    }
}
