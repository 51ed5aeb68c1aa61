package app.ui.util

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import app.support.ThemeColors

/** Values of the theme a screen is shown in. */
object ThemeResolver {
    /** The colour theme attribute [attr] resolves to in [context]'s theme (0 without one). */
    @JvmStatic
    @ColorInt
    fun resolveColor(context: Context, @AttrRes attr: Int): Int = ThemeColors.getColor(context, attr)
}
