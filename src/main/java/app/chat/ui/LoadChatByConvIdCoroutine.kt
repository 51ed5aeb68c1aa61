/*
 * Looks up a chat by its convId through LiveChatUtil.getChatFromConvID.
 */
package app.chat.ui

import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

class LoadChatByConvIdCoroutine(private val convId: String) {
    suspend fun startOn(scope: CoroutineScope) = LiveChatUtil.getChatFromConvID(convId)
}
