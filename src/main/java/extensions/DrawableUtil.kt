/*
 * Tints icons through ViewBorderUtil and scales the opacity of a theme colour.
 */
package extensions

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils
import app.support.ThemeColors
import kotlin.math.roundToInt

/** Tinted icons and faded theme colours, as the chat's menu shows them. */
object DrawableUtil {

    /** The drawable [drawableRes] tinted with [color]; null when there is no such drawable. */
    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes drawableRes: Int, @ColorInt color: Int): Drawable? =
        ViewBorderUtil.getTintedDrawable(context, drawableRes, color)

    /** The theme's colour [attr] at [alphaPercent] percent of its opacity (100 keeps it, 38 fades it as for a disabled item). */
    @JvmStatic
    @ColorInt
    fun getColorWithAlpha(context: Context, @AttrRes attr: Int, alphaPercent: Float): Int {
        val color = ThemeColors.getColor(context, attr)
        // Scales the colour's own alpha, not full opacity. Alpha 255 at 38 gives 96.9, rounded to
        // 97; at 150 it gives 383, held to 255; below 0 it gives 0.
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alphaPercent / 100f).roundToInt().coerceIn(0, 255))
    }
}
