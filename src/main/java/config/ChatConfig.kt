package config

import com.zoho.livechat.android.utils.LiveChatUtil

/** The chat's input settings that the app could change. */
object ChatConfig {
    /** True when the visitor may not type; false, as the app doesn't restrict the input. */
    @JvmStatic
    fun isInputRestricted(): Boolean = false

    /** The same as LiveChatUtil.isChatEnabled(). */
    @JvmStatic
    fun isEnabled(): Boolean = LiveChatUtil.isChatEnabled()
}
