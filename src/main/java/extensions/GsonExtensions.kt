package extensions

import com.google.gson.Gson
import com.google.gson.JsonElement

/** Reading JSON with Gson without throwing. */
object GsonExtensions {
    /** [json] read into a [type] with [gson]; null when it does not fit the type (as [fromJson]). */
    @JvmStatic
    fun <T> fromJsonSafely(gson: Gson, json: JsonElement?, type: Class<T>): T? = fromJson(gson, json, type)
}
