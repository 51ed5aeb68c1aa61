package helpers

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import app.support.ThemeColors

/** Plain coloured shapes for the chat's backgrounds. */
object ColorUtil {
    /** The same as [ThemeColors.createShapeDrawable]. */
    @JvmStatic
    fun createShapeDrawable(shape: Int, @ColorInt color: Int): GradientDrawable = ThemeColors.createShapeDrawable(shape, color)

    /** The same as [ThemeColors.getColor]. */
    @JvmStatic
    fun getAttributeColor(context: Context?, @AttrRes attr: Int): Int = ThemeColors.getColor(context, attr)

    /** The same as [ThemeColors.getColor]. */
    @JvmStatic
    fun getAttrColor(context: Context?, @AttrRes attr: Int): Int = ThemeColors.getColor(context, attr)
}
