/*
 * Holds a listener property and Java-callable static entry points; ChatEventHandler calls
 * handleEvent with each conversation event after the consent controller has seen it.
 */
package conversation

import events.ConversationEventData
import events.ConversationEventInfo
import listeners.ConversationEventListener

object ConversationEvents {

    var listener: ConversationEventListener?
        get() = null
        set(value) {}

    @JvmStatic
    fun handleEvent(eventData: ConversationEventData?, eventInfo: ConversationEventInfo?) {
    }

    @JvmStatic
    fun onConversationChanged(conversationId: String, eventType: Int) {
    }
}
