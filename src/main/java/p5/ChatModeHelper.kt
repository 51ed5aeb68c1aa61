package p5

import availability.ChatAvailability
import m5.ChatMode
import modules.ModuleUtil
import status.AppStatus

/** How a visitor's question is taken in. */
object ChatModeHelper {
    /**
     * True when the question waits in the queue for someone to take it, that is when someone is
     * online to answer conversation [conversationId] of department [departmentId].
     */
    @JvmStatic
    fun isQueueShown(conversationId: String?, departmentId: String?, isTriggeredChat: Boolean): Boolean =
        ChatAvailability.getStatus(conversationId, departmentId, isTriggeredChat) == AppStatus.Online

    /** The same as [ModuleUtil.isEnabled]. */
    @JvmStatic
    fun isEnabled(mode: ChatMode): Boolean = ModuleUtil.isEnabled(mode)
}
