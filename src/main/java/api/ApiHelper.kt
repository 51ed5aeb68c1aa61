/*
 * Shares one lazily created Gson, reached through three names that all return the same instance,
 * and builds request addresses relative to a fixed base.
 */
package api

import com.google.gson.Gson
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** What the chat's data layer shares. */
object ApiHelper {
    /** The one Gson instance that the chat's stored JSON is written and read with. */
    @JvmStatic
    val gson: Gson by lazy { Gson() }

    /** The same as [gson]: the chat's one Gson instance. */
    @JvmStatic
    fun getInstance(): Gson = gson

    /**
     * The address of the chat service that the chat's requests go to. No such service runs for
     * this app: the ".invalid" name never resolves, so only what the chat's store answers itself
     * (the files it keeps) is served.
     */
    const val BASE_URL = "https://chat-service.invalid/"

    /**
     * A builder of the address [path] (filled with [args] as [String.format] does) on
     * [BASE_URL], or of [path] itself when it is a full http(s) address; null when it isn't one.
     */
    @JvmStatic
    fun buildUrl(path: String, vararg args: Any?): HttpUrl.Builder? {
        // Formatting happens only when there are arguments, so a path with a literal % needs no
        // escaping when none are passed.
        val filled = if (args.isEmpty()) path else String.format(path, *args)
        // A full address is used as it is; otherwise the path is resolved against the base, with
        // leading slashes trimmed so it stays under the base's path instead of replacing it.
        val url = filled.toHttpUrlOrNull() ?: BASE_URL.toHttpUrlOrNull()?.resolve(filled.trimStart('/'))
        return url?.newBuilder()
    }

    /** The Gson instance the chat's JSON is written and read with ([gson]). */
    @JvmStatic
    fun getJsonConverter(): Gson = gson
}
