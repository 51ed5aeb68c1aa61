/*
 * Gathers screen, typeface, preference and chat-visibility helpers in one shared object, and many
 * of its methods are aliases that forward to a single underlying method under another name. Screen
 * measures read Resources.getSystem(), which needs no Context. dpToPx scales by the display
 * density and rounds half up, so 3dp at density 1.5 gives 4.5 and then 5 pixels. Every typeface
 * getter resolves to Typeface.DEFAULT, the medium ones in bold. getPreferences returns null when
 * App.getAppContext throws or yields null. The only state is the chat-window flag.
 */
package app.common

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Typeface
import android.util.TypedValue
import app.network.NetworkUtils
import com.ixtera.controller.multiwiiremote.App

/** The screen's measures, the chat's typeface and preferences, and whether the chat screen is showing. */
object DisplayUtil {

    /**
     * Name of the SharedPreferences file that getPreferences opens in MODE_PRIVATE; renaming it
     * makes the chat open a new, empty file, and values kept under the old name are no longer
     * read.
     */
    private const val PREFERENCES_NAME = "support_chat"

    @Volatile
    private var chatWindowOpen = false

    /** True on a screen at least 600dp wide in its narrower direction. */
    @JvmStatic
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    /** [dp] in pixels of this screen, rounded. */
    @JvmStatic
    fun dpToPx(dp: Float): Int =
        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics))

    /** The screen's width in pixels. */
    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /** The screen's height in pixels. */
    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** The typeface of the chat's text: the system's, as the app sets no font of its own. */
    @JvmStatic
    fun getTypeface(): Typeface = Typeface.DEFAULT

    /** The chat's preferences; null before the app has started. */
    @JvmStatic
    fun getPreferences(): SharedPreferences? =
        runCatching { App.getAppContext() }.getOrNull()?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** True while the chat screen is showing. */
    @JvmStatic
    fun isChatWindowOpen(): Boolean = chatWindowOpen

    /** Records whether the chat screen is showing. */
    @JvmStatic
    fun setChatWindowOpen(open: Boolean) {
        // All four setters end in this one plain write, and their chid is dropped before it;
        // writing the value already held changes nothing.
        chatWindowOpen = open
    }

    /** The same as [getScreenHeight]. */
    @JvmStatic
    fun screenHeight(): Int = getScreenHeight()

    /** The same as [getPreferences]. */
    @JvmStatic
    fun getSharedPreferences(): SharedPreferences? = getPreferences()

    /** The same as [setChatWindowOpen]; [chid] is the chat shown, which nothing keeps. */
    @JvmStatic
    fun setChatActive(open: Boolean, chid: String?) = setChatWindowOpen(open)

    /** The same as [setChatWindowOpen]; [chid] is the chat shown, which nothing keeps. */
    @JvmStatic
    fun setBooleanValue(open: Boolean, chid: String?) = setChatWindowOpen(open)

    /** The same as [setChatWindowOpen]; [chid] is the chat shown, which nothing keeps. */
    @JvmStatic
    fun setCurrentChat(open: Boolean, chid: String?) = setChatWindowOpen(open)

    /** The same as [NetworkUtils.isConnected]. */
    @JvmStatic
    fun isConnected(): Boolean = NetworkUtils.isConnected()

    /** The same as [NetworkUtils.isConnected]. */
    @JvmStatic
    fun isInternetAvailable(): Boolean = NetworkUtils.isConnected()

    /** The same as [NetworkUtils.isConnected]. */
    @JvmStatic
    fun isAvailable(): Boolean = NetworkUtils.isConnected()

    /** The typeface of the cards' plain text: the chat's typeface. */
    @JvmStatic
    fun getRegularTypeface(): Typeface = getTypeface()

    /** The typeface of the cards' emphasised text (labels, actions): the chat's, in bold. */
    @JvmStatic
    fun getMediumTypeface(): Typeface = Typeface.create(getTypeface(), Typeface.BOLD)

    /** The same as [getRegularTypeface]. */
    @JvmStatic
    fun getRegularFont(): Typeface = getRegularTypeface()

    /** The same as [getMediumTypeface]. */
    @JvmStatic
    fun getMediumFont(): Typeface = getMediumTypeface()

    /** The tag the chat's log lines are written under. */
    @JvmStatic
    fun getLogTag(): String = "SupportChat"

    // More of the message cards' (app.chat.cards) typefaces: the system's.

    @JvmStatic
    fun getPrimaryTypeface(): Typeface = getRegularTypeface()

    /**
     * This and getSubtitleTypeface go through getRegularTypeface to getTypeface, so changing
     * getTypeface restyles them too.
     */
    @JvmStatic
    fun getSecondaryTypeface(): Typeface = getRegularTypeface()

    @JvmStatic
    fun getSubtitleTypeface(): Typeface = getRegularTypeface()
}
