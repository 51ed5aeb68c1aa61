/*
 * Writes the notification badge count into the shared ref for the caller to read. Then, when chat
 * GDPR consent is not required, it resets the current chat's unread count to zero, which requires
 * a current chat to be set.
 */
package app.chat.ui

import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class UnreadCountCoroutine(
    private val ref: Ref.ObjectRef<Any?>,
    private val fragment: ChatFragment
) {
    suspend fun startOn(scope: CoroutineScope) {
        ref.element = ZohoLiveChat.Notification.getBadgeCount()
        if (!LiveChatUtil.requireChatGDPRConsent()) {
            fragment.chatViewModel().updateUnreadCount(fragment.currentChat()!!.chid, 0)
        }
    }
}
