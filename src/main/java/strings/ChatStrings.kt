package strings

import android.content.Context
import com.zoho.livechat.android.R

/** Texts of the chat shown outside the chat screen. */
object ChatStrings {
    /** Told when a chat is found ended (status 3) just as it was started. */
    @JvmStatic
    fun getChatEndedMessage(context: Context): String = context.getString(R.string.siq_h13_chat_ended_message)
}
