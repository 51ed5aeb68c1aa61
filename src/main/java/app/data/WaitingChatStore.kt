/*
 * One concurrent map, keyed by conversation id, is the only state. Lookups and removals accept a
 * null id and then return null or do nothing, which keeps a null key away from ConcurrentHashMap,
 * which rejects it. The timeout is a fixed 30 seconds.
 */
package app.data

import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import java.util.concurrent.ConcurrentHashMap

/** The conversations that wait for a triggered bot's (or operator's) first answer, by conversation id. */
object WaitingChatStore {
    /** How long the chat screen holds the visitor's input back while it waits for that answer. */
    private const val WAITING_TIMEOUT_MILLIS = 30_000L

    /**
     * ConcurrentHashMap lets callers on different threads read and remove entries without any
     * extra lock.
     */
    private val waitingChats = ConcurrentHashMap<String, WaitingChatDetails>()

    /** What is known of the waiting conversation [conversationId], or null when it does not wait. */
    @JvmStatic
    fun getWaitingChatDetails(conversationId: String?): WaitingChatDetails? = conversationId?.let { waitingChats[it] }

    /** Forgets the conversation [conversationId]: it no longer waits. */
    @JvmStatic
    fun removeWaitingChatDetails(conversationId: String?) {
        // Removing an id that isn't waiting leaves the map unchanged.
        conversationId?.let { waitingChats.remove(it) }
    }

    /** How long, in milliseconds, the chat screen waits for the first answer before it lets the visitor type. */
    @JvmStatic
    fun getWaitingTimeout(): Long = WAITING_TIMEOUT_MILLIS
}
