/*
 * Reads a chat from ConversationStore and hands it to the callback within execute, with no network
 * step.
 */
package requests

import com.zoho.livechat.android.provider.ConversationStore

/** Looks up the current details of the chat [chid] of visitor [visitorId] in department [departmentId]. */
class ChatDetailsRequest(
    private val visitorId: String?,
    private val departmentId: String?,
    private val chid: String?,
    private val callback: ChatDetailCallback?,
) {
    /** Tells [callback] the chat as the store keeps it (null when it isn't the visitor's). */
    fun execute() {
        // A null visitorId accepts any stored chat; a chat of another visitor is passed on as
        // null, the same as an unknown chid.
        val chat = ConversationStore.getChat(chid)?.takeIf { visitorId == null || it.visitorid == visitorId }
        callback?.onSuccess(chat)
    }
}
