/*
 * Keeps fired triggers in a list and a shared flow held in the companion, so every instance sees
 * the same ones. triggerAction checks the chat screen, rejects a repeat under a lock, records the
 * trigger, marks the visitor's open chat triggered and then emits it; the flow getters filter that
 * stream by action, value, id or visitor. checkTrigger later reads the recorded list to decide
 * whether a response may be posted as a bot message in the open chat.
 */
package repository

import app.common.DisplayUtil
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationStore
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import enums.TriggerActionType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * The chat's triggers: each action a visitor takes (landing on the app, a page, a click, a custom
 * action) that is reported through [triggerAction] is kept as a [Trigger] and sent to the action
 * flows, and makes the visitor's open chat a triggered chat; [checkTrigger] then says the trigger's
 * response in that chat, where the chat screen shows it. Every instance works on the same triggers,
 * kept for as long as the app runs.
 */
class TriggersRepository2 {

    /** One action that fired: what the visitor did ([actionType], [value]), where, and for whom. */
    data class Trigger(
        val id: Long,
        val actionType: TriggerActionType?,
        val value: String?,
        val currentPage: String?,
        val referrerPage: String?,
        val lastExecutedPage: String?,
        val source: String?,
        val visitorId: String?,
        val isForForm: Boolean,
        val time: Long,
    )

    /** The triggers fired so far, the first fired first. */
    fun getTriggers(): List<Trigger> = synchronized(triggers) { triggers.toList() }

    /** The triggers of [actionType] as they fire. */
    fun getActionFlowByType(actionType: TriggerActionType): Flow<Trigger> = fired.filter { it.actionType == actionType }

    /** Same as [getActionFlowByType]. */
    fun getActionFlowForType(actionType: TriggerActionType): Flow<Trigger> = getActionFlowByType(actionType)

    /** The triggers of [actionType] as they fire, only those of value [tabValue] and id [triggerId] when given. */
    fun getActionFlowWithValue(actionType: TriggerActionType, tabValue: String?, triggerId: Long?): Flow<Trigger> =
        getActionFlowByType(actionType).filter {
            (tabValue == null || it.value == tabValue) && (triggerId == null || it.id == triggerId)
        }

    /** The triggers of [actionType] as they fire for the visitor [visitorInfo] names. */
    fun getVisitorActionFlow(actionType: TriggerActionType, visitorInfo: String): Flow<Trigger> =
        getActionFlowByType(actionType).filter { it.visitorId == visitorInfo }

    /**
     * Fires [triggerAction] of [triggerValue] for the visitor and gives the trigger, or null when it
     * didn't fire: without [bypassVisibilityCheck], nothing fires while the chat screen is showing (the
     * visitor is chatting already), and without [forceTrigger] an action that fired before doesn't
     * fire again. A [silentTrigger] is kept and sent to the flows but leaves the chat as it is. A
     * null [lastExecutedPage] takes the page of the last trigger kept with [saveReference].
     */
    suspend fun triggerAction(
        triggerAction: TriggerActionType?,
        triggerValue: String?,
        lastExecutedPage: String?,
        currentPage: String?,
        referrerPage: String?,
        source: String?,
        bypassVisibilityCheck: Boolean,
        forceTrigger: Boolean,
        silentTrigger: Boolean,
        saveReference: Boolean,
        saveFormReference: Boolean,
    ): Trigger? {
        // This check comes first, so while the chat screen is open nothing is recorded or emitted,
        // and a later call can still fire the same action.
        if (!bypassVisibilityCheck && DisplayUtil.isChatWindowOpen()) {
            return null
        }
        val visitorId = LiveChatUtil.getAnnonID()
        // Locking the shared list makes the repeat check and the add one step, so two calls with
        // the same action and value can't both fire.
        val trigger = synchronized(triggers) {
            // A repeat is the same action, value and visitor; pages and source don't matter. A
            // second click on "buy" gives null unless forceTrigger is set, which adds a second
            // entry.
            if (!forceTrigger && triggers.any { it.actionType == triggerAction && it.value == triggerValue && it.visitorId == visitorId }) {
                // This return leaves triggerAction itself from inside the inline synchronized
                // block, and the lock is released.
                return null
            }
            // Ids start at 1 and rise by one for each kept trigger, across all instances.
            Trigger(
                id = ids.incrementAndGet(),
                actionType = triggerAction,
                value = triggerValue,
                currentPage = currentPage,
                referrerPage = referrerPage,
                lastExecutedPage = lastExecutedPage ?: reference?.currentPage,
                source = source,
                visitorId = visitorId,
                isForForm = saveFormReference,
                time = System.currentTimeMillis(),
            ).also {
                triggers.add(it)
                if (saveReference) {
                    // Only triggers kept with saveReference become the reference whose currentPage
                    // later fills a missing lastExecutedPage.
                    reference = it
                }
            }
        }
        // The chat is changed outside the lock; a silent trigger skips this but is still emitted.
        if (!silentTrigger) {
            val chat = ConversationStore.openChat(visitorId)
            chat.isTriggeredChat = true
            ConversationStore.syncChat(chat)
        }
        // The shared flow replays nothing: collectors that aren't collecting at this moment miss
        // the trigger, and with no collectors emit returns at once. Up to 64 triggers wait for
        // slow collectors before emit suspends.
        fired.emit(trigger)
        return trigger
    }

    /**
     * Says [response], the answer to the trigger of value [triggerValue], in the visitor's open chat
     * as the chat's bot, and gives whether it was said: only after such a trigger fired (or with
     * [forceTrigger]), and not for [skipIntegration] (the visitor is typing) or a blank response.
     */
    suspend fun checkTrigger(
        triggerValue: String?,
        response: String?,
        forceTrigger: Boolean,
        skipIntegration: Boolean,
    ): Boolean {
        val visitorId = LiveChatUtil.getAnnonID()
        // A trigger of any action counts, as long as its value and visitor match.
        val hasFired = getTriggers().any { it.value == triggerValue && it.visitorId == visitorId }
        if (skipIntegration || response.isNullOrBlank() || !(hasFired || forceTrigger)) {
            return false
        }
        val chat = ConversationStore.openChat(visitorId)
        // The chat is synced only when the flag actually changes.
        if (!chat.isTriggeredChat) {
            chat.isTriggeredChat = true
            ConversationStore.syncChat(chat)
        }
        val now = System.currentTimeMillis()
        ConversationStore.putMessage(
            Message(
                conversationId = chat.convID,
                chatId = chat.chid,
                messageType = Message.Type.Text,
                status = Message.Status.Sent,
                id = now.toString(),
                uniqueID = UUID.randomUUID().toString(),
                content = response,
                clientTime = now,
                serverTime = now,
                displayName = MobilistenInitProvider.getApplication()?.getString(R.string.mobilisten_chat_bot_name),
                isBot = true,
            )
        )
        return true
    }

    /**
     * Companion state belongs to the class, not to an instance, so every TriggersRepository2 reads
     * and writes the same triggers.
     */
    private companion object {
        private val triggers = mutableListOf<Trigger>()
        private val ids = AtomicLong()
        private val fired = MutableSharedFlow<Trigger>(extraBufferCapacity = 64)

        /**
         * Volatile, so a reference written on one thread is seen by a caller on another.
         */
        @Volatile
        private var reference: Trigger? = null
    }
}
