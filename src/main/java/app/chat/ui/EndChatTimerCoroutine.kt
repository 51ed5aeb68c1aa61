/*
 * Ends a chat's timer and refreshes the fragment's timer display. If the current chat has a
 * positive timer end time, it first sends a chat event with the visitor id, the message field's
 * text, LiveChatUtil.getSID() and the chid. The view model then ends the timer. The chat is
 * reloaded on the IO dispatcher and stored as current, and its start and end times go to
 * updateTimer.
 */
package app.chat.ui

import app.extensions.orZero
import app.tasks.ChatEventSender
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EndChatTimerCoroutine(
    private val fragment: ChatFragment,
    private val chat: SalesIQChat
) {
    suspend fun startOn(scope: CoroutineScope) {
        if (fragment.currentChat()?.timerEndTime.orZero() > 0) {
            ChatEventSender(
                fragment.currentChat()?.visitorid,
                fragment.chatViewHolder().messageField().text?.toString(),
                LiveChatUtil.getSID(),
                fragment.currentChat()?.chid
            ).send()
        }
        fragment.chatViewModel().endChatTimer(chat.chid)
        val updatedChat = withContext(Dispatchers.IO) {
            ChatByChidCoroutine(chat).startOn(this)
        }
        fragment.setCurrentChat(updatedChat)
        fragment.updateTimer(
            fragment.currentChat()?.timerStartTime.orZero(),
            fragment.currentChat()?.timerEndTime.orZero()
        )
    }
}
