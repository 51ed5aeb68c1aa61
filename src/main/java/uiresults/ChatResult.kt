/*
 * Pairs a chat with an error, and the factories set the error only on failure. success keeps the
 * error null even when the chat is null, so isSuccess looks only at the error.
 */
package uiresults

import com.zoho.livechat.android.VisitorChat

/** What the app's chat callback hears: the chat, or why there is none. */
class ChatResult private constructor(val chat: VisitorChat?, val error: SalesIQError?) {
    val isSuccess: Boolean get() = error == null

    companion object {
        @JvmStatic
        fun success(chat: VisitorChat?): ChatResult = ChatResult(chat, null)

        @JvmStatic
        fun failure(error: SalesIQError): ChatResult = ChatResult(null, error)
    }
}
