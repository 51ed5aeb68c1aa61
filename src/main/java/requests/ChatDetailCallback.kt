package requests

import com.zoho.livechat.android.models.SalesIQChat

/** Hears the details of a chat that [ChatDetailsRequest] looked up. */
interface ChatDetailCallback {
    /** [chat] is the chat as it is kept now; null when it isn't kept. */
    fun onSuccess(chat: SalesIQChat?)
}
