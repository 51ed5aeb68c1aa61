package livechat.ui

import app.models.ChatResult
import com.zoho.livechat.android.utils.MobilistenUtil
import entity.ConversationAttributes
import livechat.analytics.SessionAnalyticsManager

/** How the chat window lays out its bars; the app changes none of this, so these are the defaults. */
object ChatLoggerHelper {
    /** True when the queue line is centred; false: it starts at the line's start. */
    @JvmStatic
    fun isCenteredQueue(): Boolean = false

    /** True when the chat's elapsed time is not shown; false: it is shown. */
    @JvmStatic
    fun isTimerDisabled(): Boolean = false

    /**
     * The attributes the app set for the conversation [chatId]: none, as the app sets no
     * conversation attributes (its departments come from the channel alone).
     */
    @JvmStatic
    fun getConversationAttributes(chatId: String?): ConversationAttributes? = null

    /** The same as MobilistenUtil.isRtl(). */
    @JvmStatic
    fun isRightToLeft(): Boolean = MobilistenUtil.isRtl()

    /** The same as [SessionAnalyticsManager.postChatResult]. */
    @JvmStatic
    fun logChatSent(conversationId: String, result: ChatResult) = SessionAnalyticsManager.postChatResult(conversationId, result)

    /** The same as [SessionAnalyticsManager.clear]. */
    @JvmStatic
    fun clearChat(conversationId: String?) = SessionAnalyticsManager.clear(conversationId)
}
