/*
 * Decides whether the chat's theme is dark and reports it as "LIGHT" or "DARK". Color lookups are
 * forwarded to ThemeColors under several names.
 */
package app.support

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import androidx.annotation.AttrRes

/** The look of the theme the chat is shown in. */
object ContextColorUtil {
    /**
     * "DARK" when [context]'s theme is dark, else "LIGHT". The theme's isLightTheme attribute
     * decides; a theme without it follows the system's night mode.
     */
    @JvmStatic
    fun getTheme(context: Context): String {
        val value = TypedValue()
        // With resolveRefs true, references are followed to the final value. The call gives false
        // when the theme doesn't define the attribute.
        val isLight = if (context.theme.resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true)) {
            // A boolean attribute resolves to nonzero data for true.
            value.data != 0
        } else {
            (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES
        }
        // Outside the isLightTheme case, a night mode that is undefined or off counts as light, so
        // only an explicit night mode gives DARK.
        return if (isLight) "LIGHT" else "DARK"
    }

    /** The same as [ThemeColors.getColor]. */
    @JvmStatic
    fun getAttrColor(context: Context?, @AttrRes attr: Int): Int = ThemeColors.getColor(context, attr)

    /** The same as [ThemeColors.getColor]. */
    @JvmStatic
    fun getAttributeColor(context: Context?, @AttrRes attr: Int): Int = ThemeColors.getColor(context, attr)

    /** The same as [ThemeColors.getColor]. */
    @JvmStatic
    fun getColorAttribute(context: Context?, @AttrRes attr: Int): Int = ThemeColors.getColor(context, attr)

    /** The same as [ThemeColors.getAccentColor]. */
    @JvmStatic
    fun getAccentColor(context: Context?): Int = ThemeColors.getAccentColor(context)
}
