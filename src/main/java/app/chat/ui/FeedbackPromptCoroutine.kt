/*
 * Shows the feedback dialog with a message attachment's rating passed as an Int. It does nothing
 * when there is no rating or when the view model reports that feedback has expired.
 */
package app.chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

class FeedbackPromptCoroutine(
    private val message: Message,
    private val fragment: ChatFragment
) {
    suspend fun startOn(scope: CoroutineScope) {
        // This early return makes the later attachment and rating not-null assertions hold.
        if (message.attachment?.rating == null) return
        if (!fragment.chatViewModel().isFeedbackExpired()) {
            LiveChatUtil.showFeedbackDialog(
                fragment.view?.context,
                fragment.currentChat(),
                message.attachment!!.rating!!.toInt()
            )
        }
    }
}
