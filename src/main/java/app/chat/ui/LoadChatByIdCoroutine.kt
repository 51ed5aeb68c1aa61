/*
 * Looks up the stored chat for a given chid through LiveChatUtil; the result may be null.
 */
package app.chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

class LoadChatByIdCoroutine(private val chid: String) {
    suspend fun startOn(scope: CoroutineScope): SalesIQChat? {
        return LiveChatUtil.getChat(chid)
    }
}
