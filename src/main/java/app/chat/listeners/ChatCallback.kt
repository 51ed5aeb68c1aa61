package app.chat.listeners

import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** What the chat's list and cards ask of the chat as a whole; the cards' answers go as its replies. */
interface ChatCallback : ReplyListener {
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

    /**
     * Sends the visitor's answer to an input card: [text] is what the chat shows, [type] the card's
     * kind, [value] what the card sends (its text, or a dropdown's options as JSON), [extra] more data.
     */
    fun sendInputMessage(text: String, type: Message.Type?, value: Any?, extra: String?) =
        onSendMessage(text, type, value, extra)

    /** The visitor picked an action of a card's sheet: sent as [sendInputMessage] sends an answer. */
    fun onAction(message: String, type: Message.Type?, value: Any?, extra: String?) =
        sendInputMessage(message, type, value, extra)

    /**
     * The visitor answered an input card's form: [text] for its field [name], sending [value]; a
     * [hidden] answer (a password) shows masked in the chat.
     */
    fun onInputCardSubmitted(text: String, name: String?, value: String?, hidden: Boolean) =
        sendInputMessage(if (hidden) "*".repeat(8) else text, null, value, name)

    /** The same as [sendInputMessage]. */
    fun submitInput(text: String, type: Message.Type?, value: Any?, extra: String?) =
        sendInputMessage(text, type, value, extra)
}
