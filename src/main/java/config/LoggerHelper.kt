package config

/**
 * The chat window's settings that the app could change: its title and where the visitor may end
 * the chat or call. The app changes none, so these are the chat's defaults: the attender's name as
 * the title, ending the chat allowed everywhere, and no calls (the service stand-in has none).
 */
object LoggerHelper {

    /** The title that replaces the attender's name in the chat's bar; null, as the app sets none. */
    @JvmStatic
    fun getCustomTitle(): CharSequence? = null

    /** True when the visitor may end a chat. */
    @JvmStatic
    fun isEndChatEnabled(): Boolean = true

    /** True when the visitor may end a chat that waits in the queue. */
    @JvmStatic
    fun isEndChatEnabledInQueue(): Boolean = true

    /** True when the visitor may end a chat with a bot. */
    @JvmStatic
    fun isEndChatEnabledForBot(): Boolean = true

    /** True when the visitor may end a chat with an operator. */
    @JvmStatic
    fun isEndChatEnabledForOperator(): Boolean = true

    /** True when the visitor may call the attender; false, as there is no call service. */
    @JvmStatic
    fun isCallEnabled(): Boolean = false
}
