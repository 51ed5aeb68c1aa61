package api

import com.google.gson.Gson

/** What the chat's data layer shares. */
object ApiHelper {
    /** The one Gson instance that the chat's stored JSON is written and read with. */
    @JvmStatic
    val gson: Gson by lazy { Gson() }
}
