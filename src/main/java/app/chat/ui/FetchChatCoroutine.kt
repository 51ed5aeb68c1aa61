/*
 * Loads the chat for the fragment's current chid from LiveChatUtil at the time it runs; the result
 * may be null.
 */
package app.chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

class FetchChatCoroutine(private val fragment: ChatFragment) {
    suspend fun startOn(scope: CoroutineScope): SalesIQChat? {
        return LiveChatUtil.getChat(fragment.currentChid())
    }
}
