/*
 * Pairs a menu action with the message it targets; the message defaults to null, as for a reply
 * started before any message is picked.
 */
package actions

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** An [action] that the visitor chose for [message]. */
data class MessageOperationData(
    val action: MessageAction,
    val message: Message? = null,
) {
    companion object {
        /** A reply, with no message chosen yet. */
        @JvmStatic
        fun reply(): MessageOperationData = MessageOperationData(MessageAction.Reply)
    }
}
