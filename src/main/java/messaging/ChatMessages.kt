/*
 * Builds a visitor's outgoing message from a chat, and Java reaches it as a static method of
 * ChatMessages. Defaults are read at each call, so the time is the call's moment and the sender is
 * the visitor current then.
 */
@file:JvmName("ChatMessages")

package messaging

import app.core.TimeUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * A message of [type] that the visitor writes in [chat], timed (and keyed) by [time]; null without
 * a chat. [sender] and [displayName] default to the visitor's id and name; [acknowledgementKey] is
 * the key a message carries before its chat has a conversation id.
 */
fun createMessage(
    chat: SalesIQChat?,
    content: String?,
    time: Long = TimeUtil.currentTime(),
    sender: String? = LiveChatUtil.getAnnonID(),
    displayName: String? = LiveChatUtil.getVisitorName(),
    acknowledgementKey: String? = null,
    type: Message.Type = Message.Type.Text,
    status: Message.Status = Message.Status.Sending,
): Message? {
    chat ?: return null
    // The same time fills three of Message.createMessage's arguments, so the message's times
    // agree.
    return Message.createMessage(
        chat.convID,
        chat.visitorid,
        chat.chid,
        type,
        status,
        time,
        acknowledgementKey,
        content,
        time,
        time,
        sender,
        displayName,
    )
}
