package app.chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

class LoadChatCoroutine(private val chid: String) {
    suspend fun startOn(scope: CoroutineScope): SalesIQChat? {
        // Result may be null, so callers must handle a missing chat.
        return LiveChatUtil.getChat(chid)
    }
}
