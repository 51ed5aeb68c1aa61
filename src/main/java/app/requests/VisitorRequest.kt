/*
 * Closes the visitor's open chat by setting its status code, syncing it through
 * ConversationManager, and then stopping the shared WaitingTimer.
 */
package app.requests

import com.zoho.livechat.android.provider.ConversationManager
import com.zoho.livechat.android.provider.ConversationStore
import helpers.WaitingTimer

/**
 * Takes the visitor [visitorId]'s waiting chat out of the queue: missed (status 3) when [timedOut]
 * (the waiting time ran out before an operator came), ended (status 4) when the visitor left it.
 */
class VisitorRequest(private val visitorId: String?, private val timedOut: Boolean) {
    /** Closes the visitor's open chat, if there is one, and ends the waiting period. */
    fun execute() {
        // Without an open chat the method returns early, so the timer is not stopped.
        val chat = ConversationStore.getOpenChat(visitorId) ?: return
        chat.status = if (timedOut) 3 else 4
        ConversationManager.syncConversation(chat)
        WaitingTimer.stop()
    }
}
