/*
 * A static getter for Java callers; every caller shares ApiHelper's instance.
 */
package json

import api.ApiHelper
import com.google.gson.Gson

/** The chat's one Gson instance ([ApiHelper.gson]). */
object GsonProvider {
    @JvmStatic
    fun getGson(): Gson = ApiHelper.gson
}
