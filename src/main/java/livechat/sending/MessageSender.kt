/*
 * Completes a visitor's send inside ConversationStore, with no network step: it looks the chat up,
 * marks the stored message Sent with a server time or puts a new Sent message built from the
 * constructor's values, then reports to the listener. Everything runs on the caller's thread, so
 * the listener's calls arrive before send returns.
 */
package livechat.sending

import app.core.TimeUtil
import app.errors.ChatErrorCode
import app.listeners.ChatActionListener
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationStore

/**
 * Sends the visitor's message [messageId] with [content] in the chat [chid]. No server takes part:
 * the chat's store keeps the message as sent, which is what the visitor and the reopened screen see.
 */
class MessageSender(
    private val content: String?,
    private val visitorId: String?,
    private val messageId: String?,
    private val chid: String?,
    private val listener: ChatActionListener?,
    private val type: Message.Type = Message.Type.Text,
) {

    /**
     * Marks the stored message sent, or keeps a new one of [type] when the chat doesn't hold it yet.
     * [listener] hears onStart first when this is the chat's first message, then onSuccess; onError
     * (reason [ChatErrorCode.INVALID_CONVERSATION_ID]) when there is no such chat or no message id.
     */
    fun send() {
        val chat = ConversationStore.getChat(chid)
        if (chat == null || messageId == null) {
            // A null message id gets the same reason code as a missing chat, and nothing is
            // written to the store in either case.
            listener?.onError(chid, ChatErrorCode.INVALID_CONVERSATION_ID.code, "No chat $chid to send to")
            return
        }
        // Counted before anything is written: the message is first when the chat holds no message
        // with another id, so a chat holding only [m1] while sending m1 counts as first, and [m0,
        // m1] does not.
        val isFirstMessage = ConversationStore.getMessages(chid).none { it.id != messageId }
        val now = TimeUtil.currentTime()
        // The server would give a sent message its own id; the store's stands in for it.
        val uniqueID = "${chid}_$messageId"
        val updated = ConversationStore.updateMessage(chid, messageId) {
            // An existing uniqueID is kept; only a null one takes the chid-and-id key, such as
            // "c7_42" for chat c7 and message 42.
            it.copy(status = Message.Status.Sent, serverTime = now, uniqueID = it.uniqueID ?: uniqueID)
        }
        // A null from updateMessage is taken to mean the message isn't stored yet, so it is put
        // whole, with its client and server times the same moment.
        if (updated == null) {
            ConversationStore.putMessage(
                Message(
                    conversationId = chat.convID,
                    chatId = chid,
                    messageType = type,
                    status = Message.Status.Sent,
                    id = messageId,
                    uniqueID = uniqueID,
                    content = content,
                    clientTime = now,
                    serverTime = now,
                    sender = visitorId,
                )
            )
        }
        // onStart always comes before onSuccess, and neither is called after onError.
        if (isFirstMessage) listener?.onStart()
        listener?.onSuccess()
    }
}
