/*
 * Marks a chat read and refreshes the app's unread badge with the total across all kept chats.
 */
package conversations

import com.zoho.livechat.android.provider.ConversationStore
import com.zoho.livechat.android.utils.LiveChatUtil

/** What the visitor does to a conversation as a whole. */
object ConversationHelper {
    /** Marks every message of chat [chatId] read and tells the app's badge the unread count left. */
    @JvmStatic
    fun markConversationRead(chatId: String?) {
        // A null chat id does nothing, not even a badge update.
        if (chatId == null) return
        ConversationStore.markRead(chatId)
        // Summed after markRead, so the badge no longer counts this chat's messages.
        LiveChatUtil.updateBadgeListener(ConversationStore.getChats().sumOf { it.unreadCount })
    }
}
