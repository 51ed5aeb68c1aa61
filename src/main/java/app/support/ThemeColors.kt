package app.support

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

/** Colours the chat takes from the theme of the screen it is shown in. */
object ThemeColors {
    /** The colour that theme attribute [attr] resolves to in [context]'s theme; 0 without a context or a value. */
    @JvmStatic
    @ColorInt
    fun getColor(context: Context?, @AttrRes attr: Int): Int {
        if (context == null) return 0
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    /** The theme's accent colour (colorAccent). */
    @JvmStatic
    @ColorInt
    fun getAccentColor(context: Context?): Int = getColor(context, androidx.appcompat.R.attr.colorAccent)

    /** The colour of links (textColorLink) in [context]'s theme. */
    @JvmStatic
    @ColorInt
    fun linkColor(context: Context?): Int = getColor(context, android.R.attr.textColorLink)
}
