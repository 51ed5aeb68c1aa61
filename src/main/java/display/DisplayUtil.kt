/*
 * Reports the default locale's language and the screen size as plain strings.
 */
package display

import android.content.res.Resources
import java.util.Locale

/** The device's language and screen, as the chat reports them when it starts a conversation. */
object DisplayUtil {
    /** The visitor's language code, e.g. "en". */
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language

    /** The screen's size in pixels, "width*height". */
    @JvmStatic
    fun getResolution(): String {
        val metrics = Resources.getSystem().displayMetrics
        // Reads system-wide resources, so no Context is needed; a result looks like "1080*2340".
        return "${metrics.widthPixels}*${metrics.heightPixels}"
    }
}
