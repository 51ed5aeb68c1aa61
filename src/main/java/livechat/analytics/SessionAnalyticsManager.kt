/*
 * A concurrent map holds one result per conversation, so posts and clears can come from any
 * thread.
 */
package livechat.analytics

import app.models.ChatResult
import java.util.concurrent.ConcurrentHashMap

/** How each conversation's start ended, kept by conversation id until the conversation is cleared. */
object SessionAnalyticsManager {
    private val results = ConcurrentHashMap<String, ChatResult>()

    /** Keeps [result] as the outcome of conversation [conversationId], replacing an earlier one. */
    @JvmStatic
    fun postChatResult(conversationId: String, result: ChatResult) {
        results[conversationId] = result
    }

    /** Forgets the outcome kept for conversation [conversationId]. */
    @JvmStatic
    fun clear(conversationId: String?) {
        // A null id clears nothing; ConcurrentHashMap refuses null keys, and the let keeps them
        // away.
        conversationId?.let { results.remove(it) }
    }
}
