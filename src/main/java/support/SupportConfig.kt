package support

/** The support settings that the app could change. */
object SupportConfig {
    /** True when the input stays open whatever the chat's status; false: the input follows the chat's status. */
    @JvmStatic
    fun isSupportEnabled(): Boolean = false
}
