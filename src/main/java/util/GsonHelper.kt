/*
 * Wraps Gson.fromJson so that null, blank or malformed input gives null. Only JsonParseException,
 * the parent of Gson's syntax errors, is caught, so other failures still throw.
 */
package util

import com.google.gson.Gson
import com.google.gson.JsonParseException

/** Gson reads that give null instead of throwing. */
object GsonHelper {
    /** [json] read as [type] with [gson]; null when [json] is null, blank or not valid JSON of that type. */
    @JvmStatic
    fun <T> fromJson(gson: Gson, json: String?, type: Class<T>): T? {
        if (json.isNullOrBlank()) {
            return null
        }
        return try {
            gson.fromJson(json, type)
        } catch (e: JsonParseException) {
            null
        }
    }
}
