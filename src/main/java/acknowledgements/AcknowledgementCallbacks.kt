/*
 * Callbacks are kept by key: put registers one, notifyResult calls it without dropping it, and
 * remove ends it.
 */
package acknowledgements

import uiresults.ChatResult
import java.util.concurrent.ConcurrentHashMap

/** The app's callbacks waiting for a chat started in the background, by acknowledgement key. */
object AcknowledgementCallbacks {
    private val callbacks = ConcurrentHashMap<String, (ChatResult) -> Unit>()

    /** Keeps [callback] until the chat of [key] is known. */
    @JvmStatic
    fun put(key: String, callback: (ChatResult) -> Unit) {
        // A second put for the same key replaces the earlier callback.
        callbacks[key] = callback
    }

    /** Tells the callback of [key], if any, the [result]; it stays until [remove]. */
    @JvmStatic
    fun notifyResult(key: String, result: ChatResult) {
        // An unknown key is ignored.
        callbacks[key]?.invoke(result)
    }

    /** Forgets the callback of [key]. */
    @JvmStatic
    fun remove(key: String) {
        callbacks.remove(key)
    }
}
