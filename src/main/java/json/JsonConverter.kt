package json

import api.ApiHelper
import util.GsonHelper

/** Values to JSON text and back, for values kept as text (in preferences). */
object JsonConverter {
    /** [value] as JSON text; null gives "null". */
    @JvmStatic
    fun serialize(value: Any?): String = ApiHelper.gson.toJson(value)

    /**
     * [json] read back as plain values: arrays as lists, objects as maps, numbers as Double. Null when
     * [json] is null, blank or not valid JSON.
     */
    @JvmStatic
    fun deserialize(json: String?): Any? = GsonHelper.fromJson(ApiHelper.gson, json, Any::class.java)
}
