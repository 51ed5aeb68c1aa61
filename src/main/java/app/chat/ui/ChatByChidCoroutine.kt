/*
 * Looks up the current record for a chat by its chid through LiveChatUtil; the result may be null.
 */
package app.chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

class ChatByChidCoroutine(private val chat: SalesIQChat) {
    suspend fun startOn(scope: CoroutineScope): SalesIQChat? {
        return LiveChatUtil.getChat(chat.chid)
    }
}
