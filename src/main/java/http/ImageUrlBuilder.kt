/*
 * Builds the OkHttp url and asks the conversation store for a connection that serves a kept
 * attachment, falling back to a plain network connection; the profile-picture lookup is fixed at
 * null.
 */
package http

import com.zoho.livechat.android.provider.ConversationStore
import okhttp3.HttpUrl
import java.net.HttpURLConnection

/** Opens the chat's downloads: the files and pages its messages point at. */
object ImageUrlBuilder {

    /**
     * A connection to the address [builder] builds. A download whose "url" parameter names a file
     * that the chat's store keeps (an attachment sent in a chat) is answered from that file;
     * anything else goes to the network.
     */
    @JvmStatic
    fun openConnection(builder: HttpUrl.Builder): HttpURLConnection = createConnection(builder, true, true)

    /**
     * The same as [openConnection], with [doInput] and [useCaches] set on the connection as
     * [java.net.URLConnection] takes them.
     */
    @JvmStatic
    fun createConnection(builder: HttpUrl.Builder?, doInput: Boolean, useCaches: Boolean): HttpURLConnection {
        // A null builder throws IllegalArgumentException with "no address" before anything is
        // opened.
        requireNotNull(builder) { "no address" }
        val url = builder.build()
        val connection = ConversationStore.serveAttachment(url.toUrl(), url.queryParameter("url"))
            ?: url.toUrl().openConnection() as HttpURLConnection
        // Set on either kind of connection before anything reads from it, since URLConnection
        // takes these flags only before connecting.
        connection.doInput = doInput
        connection.useCaches = useCaches
        return connection
    }

    /**
     * The address of the picture of operator [id] ([thumbnail]: the small one); null, as no server
     * keeps operators' pictures here, so a card shows its placeholder.
     */
    @JvmStatic
    fun getProfileImageUrl(id: String?, thumbnail: Boolean): String? = null
}
