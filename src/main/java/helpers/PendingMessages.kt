@file:JvmName("PendingMessages")

package helpers

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationStore

/** The kept messages, of every chat, that are still on their way out (status Sending), oldest first. */
fun getPendingMessages(): List<Message> =
    ConversationStore.getChats()
        .flatMap { ConversationStore.getMessages(it.chid) }
        .filter { it.status == Message.Status.Sending }
        .sortedBy { if (it.serverTime > 0L) it.serverTime else it.clientTime }
