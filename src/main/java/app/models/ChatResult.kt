/*
 * Models the outcome of starting a chat as a sealed pair, so a when over it must cover both
 * Success and Failure.
 */
package app.models

import app.errors.ChatErrorCode
import com.zoho.livechat.android.VisitorChat
import livechat.results.ChatErrorType

/** How an attempt to start a chat ended: the chat, or why there is none. */
sealed class ChatResult {
    /** The chat started; [chat] is what listeners learn of it. */
    data class Success(val chat: VisitorChat) : ChatResult()

    /** The chat did not start, because of [error]. */
    data class Failure(val error: ChatErrorType) : ChatResult()

    companion object {
        @JvmStatic
        fun success(chat: VisitorChat): ChatResult = Success(chat)

        @JvmStatic
        fun failure(error: ChatErrorType): ChatResult = Failure(error)

        /** Success with [chat]; without one, a failure telling that the conversation isn't known. */
        @JvmStatic
        fun from(chat: VisitorChat?): ChatResult =
            if (chat != null) Success(chat)
            else Failure(ChatErrorType.Unknown(ChatErrorCode.INVALID_CONVERSATION_ID.code, "No such chat"))
    }
}
