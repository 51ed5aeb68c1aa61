package channels

import com.zoho.livechat.android.modules.core.domain.entities.Channel

/** The support channel that the app's chats go to. */
object ChannelRepository {
    /**
     * The channel's setup (departments, pre-chat form). The support service that would send it
     * isn't part of this app, so there is none: null.
     */
    @JvmStatic
    fun getCurrentChannel(): Channel? = null
}
