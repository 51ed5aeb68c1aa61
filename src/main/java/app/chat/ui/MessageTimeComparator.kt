package app.chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.util.Comparator

// Orders messages newest first by server time
class MessageTimeComparator : Comparator<Message> {
    override fun compare(a: Message?, b: Message?): Int {
        // Arguments are swapped for descending order; a null serverTime sorts after all others.
        return compareValues(b?.serverTime, a?.serverTime)
    }
}
