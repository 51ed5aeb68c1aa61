package channels

import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.provider.ConversationStore

/** The support channel that the app's chats go to. */
object ChannelRepository {
    /**
     * The channel's setup (departments with their online status, pre-chat form): the one the chat's
     * store keeps, as set with [setCurrentChannel]; null until one is set.
     */
    @JvmStatic
    fun getCurrentChannel(): Channel? = ConversationStore.getChannel()

    /**
     * Sets the channel's setup: its departments (each online or offline), and its form type
     * (Form.Type.Page: the visitor fills the pre-chat form before a chat starts). Null: no channel.
     * The chat's store keeps it (ConversationStore.clear() forgets it).
     */
    @JvmStatic
    fun setCurrentChannel(channel: Channel?) = ConversationStore.setChannel(channel)
}
