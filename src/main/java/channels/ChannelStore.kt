package channels

import com.zoho.livechat.android.modules.core.domain.entities.Channel

/** The support channel; the same thing as [ChannelRepository]. */
object ChannelStore {
    /** The same as [ChannelRepository.getCurrentChannel]. */
    @JvmStatic
    fun getChannel(): Channel? = ChannelRepository.getCurrentChannel()
}
