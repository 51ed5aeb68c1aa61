package app.chat.ui

import com.google.gson.Gson

/**
 * Provides a lambda returning the [Gson] instance from [ApiHelper.gson].
 */
internal object GsonProvider {

    /**
     * The getter returns a new lambda on each access, and each invocation asks ApiHelper.gson()
     * again.
     */
    val instance: () -> Gson
        get() = { ApiHelper.gson() }
}

/**
 * The one Gson instance the chat screen's helpers share.
 */
internal object ApiHelper {
    private val gson by lazy { Gson() }

    fun gson(): Gson = gson
}
