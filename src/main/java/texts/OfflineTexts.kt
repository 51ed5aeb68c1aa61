/*
 * Returns localized texts for after an offline form, read from the app's string resources through
 * the Application the init provider holds. Both the chat and the call text go through the one
 * lookup in text.
 */
package texts

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** What the visitor is told once a message is left because nobody could take the chat or call. */
object OfflineTexts {
    /** After a chat's offline form: the channel's text would go here; the replacement's channel has none, so the default. */
    @JvmStatic
    fun forChat(channel: Channel?): String = text(R.string.siq_h13_offline_chat_message)

    /** After a call's offline form. */
    @JvmStatic
    fun forCall(channel: Channel?): String = text(R.string.siq_h13_offline_call_message)

    /**
     * Before the Application is available the text is an empty string rather than an exception.
     */
    private fun text(resId: Int): String = MobilistenInitProvider.getApplication()?.getString(resId) ?: ""
}
