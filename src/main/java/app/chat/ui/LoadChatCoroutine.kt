package app.chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

class LoadChatCoroutine(private val chid: String) {
    /** Set when built for a fragment: the lookup then uses the fragment's chatId as it is when it runs. */
    private var fragment: ChatFragment? = null

    constructor(fragment: ChatFragment) : this("") {
        this.fragment = fragment
    }

    suspend fun startOn(scope: CoroutineScope): SalesIQChat? {
        // Result may be null, so callers must handle a missing chat.
        return LiveChatUtil.getChat(chid)
    }

    suspend fun invokeCoroutine(scope: CoroutineScope): Any? = fragment.let { fragment ->
        if (fragment == null) startOn(scope) else
        LiveChatUtil.getChat(fragment.chatId)
    }
}
