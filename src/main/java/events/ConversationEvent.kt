/*
 * Wraps an event type; the private constructor leaves from() as the only way to create one.
 */
package events

/** Something that happened to a conversation, to be told to the app. */
class ConversationEvent private constructor(val type: ConversationEventType) {
    companion object {
        @JvmStatic
        fun from(type: ConversationEventType): ConversationEvent = ConversationEvent(type)
    }
}
