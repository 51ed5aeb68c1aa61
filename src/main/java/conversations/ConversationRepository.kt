/*
 * Forwards a conversation event to the app's chat listener for a chat found by either of its ids.
 */
package conversations

import com.zoho.livechat.android.utils.LiveChatUtil
import events.ConversationEvent

/** Tells the app what happens to its conversations. */
object ConversationRepository {
    /** Tells the app's chat listener of [event] in chat [chatId] (a chat id or conversation id); nothing when the chat isn't kept. */
    @JvmStatic
    fun sendConversationEvent(chatId: String, event: ConversationEvent) {
        // An unknown id ends the call without telling the listener.
        val chat = LiveChatUtil.getChatWithAnyId(chatId) ?: return
        // The event's type chooses which listener event fires.
        LiveChatUtil.triggerChatListener(event.type.listenerEvent, chat)
    }
}
