/*
 * Runs on its own thread and stores a proactive question as a Question message in a chat's stored
 * conversation. run reads the chat and its messages from ConversationStore and returns early on
 * any reason not to write. It then builds the message with the visitor ids from LiveChatUtil and
 * puts it into the store.
 */
package tasks

import app.core.TimeUtil
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationStore
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Sends the visitor's proactive [question], asked at [questionTime] (milliseconds as text; now when
 * absent), as the Question message of the chat [chid] in conversation [convID]. Run it with start(),
 * or keep it as a pending task until the device is online.
 */
class ProactiveQuestionThread(
    private val question: String?,
    private val questionTime: String?,
    private val chid: String?,
    private val convID: String?,
) : Thread("ProactiveQuestion") {

    /** Keeps the question in the chat, unless the chat is gone, the question is blank, or the chat already has its question. */
    override fun run() {
        val chat = ConversationStore.getChat(chid) ?: return
        if (question.isNullOrBlank()) return
        // Checking for any existing Question message means running the task again after a success
        // adds no second copy.
        if (ConversationStore.getMessages(chid).any { it.messageType == Message.Type.Question }) return
        // A missing or non-numeric time such as "12a" falls back to now, while "5000" is used as
        // is.
        val time = questionTime?.toLongOrNull() ?: TimeUtil.currentTime()
        // convID falls back to the stored chat's own, and the one time value fills all three time
        // arguments.
        ConversationStore.putMessage(
            Message.createMessage(
                convID ?: chat.convID,
                chat.visitorid,
                chid,
                Message.Type.Question,
                Message.Status.Sent,
                time,
                null,
                question,
                time,
                time,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName(),
            )
        )
    }
}
