package helpers

import availability.ChatAvailability
import enums.ModuleType
import modules.ModuleUtil
import status.AppStatus

/** Rules of starting a chat. */
object ChatUtils {
    /**
     * True when conversation [conversationId] can start now: the chat is turned on and someone of
     * department [departmentId] is there to answer it.
     */
    @JvmStatic
    fun canStartConversation(conversationId: String?, departmentId: String?, isTriggeredChat: Boolean): Boolean =
        ModuleUtil.isEnabled(ModuleType.Chat) &&
            ChatAvailability.getStatus(conversationId, departmentId, isTriggeredChat) == AppStatus.Online
}
