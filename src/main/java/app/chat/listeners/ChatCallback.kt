package app.chat.listeners

import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** What the chat's list and cards ask of the chat as a whole. */
interface ChatCallback {
    /** Closes the chat screen; true when it was closed. */
    fun closeChat(): Boolean

    /** Ends the chat. */
    fun endChat()

    /** Shows that the chat waits in the queue. */
    fun showQueueStatus()

    /** Hides the chat's status line. */
    fun hideStatusView()

    /** The visitor's wait ran out: their open chat is to be marked missed. */
    fun startVisitorTask()

    /** Shows the pre-chat form inside the chat. */
    fun showInlineForm()

    /** The visitor picked [department] for the chat. */
    fun onDepartmentClick(department: Channel.Department)

    /** Loads the part of the transcript around [message]. */
    fun syncTranscript(message: Message)

    /** Sends the messages that are still waiting to go. */
    fun loadPendingMessages()
}
