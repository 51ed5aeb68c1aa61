package extensions

/** What the chat shows of a message's sender. */
object SenderUtil {
    /** The name [name] as the chat shows a sender: without surrounding blanks; null for none. */
    @JvmStatic
    fun deriveFromName(name: String?): String? = name?.trim()?.takeIf { it.isNotEmpty() }
}
