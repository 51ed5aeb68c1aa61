/*
 * Decides Online or Offline in a single call, checking first the stored conversation's status and
 * the triggered flag, then the departments of the current channel.
 */
package availability

import channels.ChannelRepository
import com.zoho.livechat.android.provider.ConversationStore
import status.AppStatus

/** Whether someone is there to answer a chat. */
object ChatAvailability {
    /**
     * Online when an operator is in conversation [conversationId] (status 2), when the chat was
     * started from the support side ([isTriggeredChat]), or when department [departmentId] (any
     * department, without one) of the channel is online; Offline otherwise.
     */
    @JvmStatic
    fun getStatus(conversationId: String?, departmentId: String?, isTriggeredChat: Boolean): AppStatus {
        // A conversation that can't be found gives a null status and falls through to the
        // department check.
        if (ConversationStore.getChatByConvID(conversationId)?.status == 2 || isTriggeredChat) return AppStatus.Online
        // No current channel or no departments gives an empty list, and so Offline.
        val departments = ChannelRepository.getCurrentChannel()?.chatDepartments.orEmpty()
        // Null entries are skipped. A null departmentId matches any online department; "7" matches
        // only the department with id "7".
        val online = departments.any { it != null && it.isOnline && (departmentId == null || it.id == departmentId) }
        return if (online) AppStatus.Online else AppStatus.Offline
    }
}
