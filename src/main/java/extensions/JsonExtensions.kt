/*
 * Wraps Gson's read so that bad JSON yields null; Java callers see it in a class named
 * JsonExtensions.
 */
@file:JvmName("JsonExtensions")

package extensions

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

/** [json] read into a [type] with [gson]; null when it does not fit the type. */
fun <T> fromJson(gson: Gson, json: JsonElement?, type: Class<T>): T? =
    try {
        // Only JsonParseException and its subclasses are caught; other failures still throw.
        gson.fromJson(json, type)
    } catch (e: JsonParseException) {
        null
    }
