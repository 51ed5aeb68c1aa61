package app.support

import com.zoho.livechat.android.provider.ConversationStore

/** The state of the visitor's chats. */
object ChatStateUtil {
    /** True while one of the chats has an operator in it (status 2). */
    @JvmStatic
    fun isChatActive(): Boolean = ConversationStore.getChats().any { it.status == 2 }
}
