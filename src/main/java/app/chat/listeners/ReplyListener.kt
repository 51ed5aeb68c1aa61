package app.chat.listeners

import android.view.View
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Replies, suggestions and typed text from the chat's message list and cards. */
interface ReplyListener {

    /** The visitor chose to reply to [message]. */
    fun onReplyClicked(message: Message)

    /** Sends [message] as a message of type [status], with the card's [list] and [extra] values. */
    fun onSendMessage(message: String, status: Message.Type?, list: Any?, extra: String?)

    /** The visitor tapped the suggestion [message] in [suggestionsLayout]; true when it was handled. */
    fun onSuggestionClick(suggestionsLayout: View, message: String, status: Message.Type?, list: String?, extra: String?): Boolean

    /** Sends text that a card typed for the visitor. */
    fun sendTypedText(text: String)
}
