package customization

/** Texts of the chat window that the app could replace; it replaces none, so the chat's own show. */
object CustomStrings {
    /** The status shown while no one is online; null: the chat's own text. */
    @JvmStatic
    fun getOfflineStatusText(): String? = null

    /** The status shown while someone is online; null: the chat's own text. */
    @JvmStatic
    fun getOnlineStatusText(): String? = null
}
