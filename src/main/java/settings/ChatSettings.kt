package settings

/** The visitor's chat permissions that the app could change. */
object ChatSettings {
    /** True when the visitor may use the chat; the app restricts nothing, so true. */
    @JvmStatic
    fun isAllowed(): Boolean = true
}
