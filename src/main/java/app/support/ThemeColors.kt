/*
 * Resolves colours and resource ids from the theme of a given Context, and builds GradientDrawable
 * backgrounds from a shape, fill, radius and stroke. Most public methods are aliases that funnel
 * into getColor, getResourceId or createShapeDrawable. The Int-radius createBackground converts
 * its radius to Float and hands off to the Float overload, which starts from createShapeDrawable
 * and then adds the radius and the stroke. Nothing is shared between calls: each call makes its
 * own TypedValue or drawable, so a caller may change a returned drawable without touching
 * another's.
 */
package app.support

import android.graphics.drawable.GradientDrawable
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
        // A null context gives 0, which as an ARGB colour is fully transparent, so callers get an
        // invisible colour rather than an exception.
        if (context == null) return 0
        val value = TypedValue()
        // resolveAttribute with resolveRefs true follows references to their end; it returns false
        // when the theme doesn't define the attribute, and then 0 is returned.
        if (!context.theme.resolveAttribute(attr, value, true)) return 0
        // A nonzero resourceId means the attribute points at a colour resource, which
        // ContextCompat.getColor reads (a colour state list yields its default colour); otherwise
        // value.data already holds the ARGB written inline in the theme. The attribute must
        // resolve to a colour, as getColor expects a colour resource.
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

    /** The same as [getColor]. */
    @JvmStatic
    @ColorInt
    fun resolveColor(context: Context?, @AttrRes attr: Int): Int = getColor(context, attr)

    /** The same as [getColor]. */
    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context?, @AttrRes attr: Int): Int = getColor(context, attr)

    /**
     * A background of [shape] (a GradientDrawable shape; 0 is a rectangle) filled with [fillColor],
     * its corners rounded by [cornerRadius] pixels, outlined [strokeWidth] pixels wide in [strokeColor].
     */
    @JvmStatic
    fun createBackground(shape: Int, @ColorInt fillColor: Int, cornerRadius: Int, strokeWidth: Int, @ColorInt strokeColor: Int):
        GradientDrawable = createBackground(shape, fillColor, cornerRadius.toFloat(), strokeWidth, strokeColor)

    /** The same as [createBackground]. */
    @JvmStatic
    fun createRoundedDrawable(shape: Int, @ColorInt fillColor: Int, cornerRadius: Int, strokeWidth: Int, @ColorInt strokeColor: Int):
        GradientDrawable = createBackground(shape, fillColor, cornerRadius, strokeWidth, strokeColor)

    /** "DARK" when [context]'s theme is dark, else "LIGHT" (the same as [ContextColorUtil.getTheme]). */
    @JvmStatic
    fun getThemeMode(context: Context): String = ContextColorUtil.getTheme(context)

    // What the message cards (app.chat.cards) ask.

    /** The colour of theme attribute [attr] in [context]'s theme (as [getColor]). */
    @JvmStatic
    @ColorInt
    fun getColorFromAttr(context: Context?, @AttrRes attr: Int): Int = getColor(context, attr)

    /** The orientation of [context]'s screen (Configuration.ORIENTATION_*). */
    @JvmStatic
    fun getOrientation(context: Context): Int = context.resources.configuration.orientation

    /** A [shape] (GradientDrawable.RECTANGLE 0, OVAL 1) filled with [color]. */
    @JvmStatic
    fun createShapeDrawable(shape: Int, @ColorInt color: Int): GradientDrawable =
        GradientDrawable().apply {
            // Shape is set before the fill, and each call builds a fresh drawable, so no two views
            // share one.
            this.shape = shape
            setColor(color)
        }

    /**
     * Fill only: no corner radius and no outline, the same drawable createShapeDrawable makes.
     */
    @JvmStatic
    fun createBackground(shape: Int, @ColorInt color: Int): GradientDrawable = createShapeDrawable(shape, color)

    /** As createBackground with an Int radius, for a radius of [cornerRadius] px that isn't whole. */
    @JvmStatic
    fun createBackground(shape: Int, @ColorInt fillColor: Int, cornerRadius: Float, strokeWidth: Int, @ColorInt strokeColor: Int): GradientDrawable =
        createShapeDrawable(shape, fillColor).apply {
            // GradientDrawable draws a corner radius only for rectangles, so an OVAL shape ignores
            // it.
            this.cornerRadius = cornerRadius
            // A width of 0 or less adds no outline and ignores strokeColor;
            // ViewBorderUtil.setRoundedBackground relies on this by passing 0 and 0.
            if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
        }

    /**
     * The same as the Float createBackground.
     */
    @JvmStatic
    fun createRoundedBackground(shape: Int, @ColorInt fillColor: Int, cornerRadius: Float, strokeWidth: Int, @ColorInt strokeColor: Int): GradientDrawable =
        createBackground(shape, fillColor, cornerRadius, strokeWidth, strokeColor)

    /** The resource (e.g. a drawable) that theme attribute [attr] names in [context]'s theme; 0 if none. */
    @JvmStatic
    fun getResourceId(context: Context?, @AttrRes attr: Int): Int {
        // Like getColor, a null context gives 0.
        if (context == null) return 0
        val value = TypedValue()
        // resourceId stays 0 when the attribute holds an inline value rather than a reference, so
        // 0 means either "not defined" or "not a resource".
        return if (context.theme.resolveAttribute(attr, value, true)) value.resourceId else 0
    }

    /** The colour of the cards' small icons: the theme's secondary text colour. */
    @JvmStatic
    @ColorInt
    fun getIconColor(context: Context?): Int = getColor(context, android.R.attr.textColorSecondary)

    /** The same as [getThemeMode]: "DARK" or "LIGHT". */
    @JvmStatic
    fun getThemeName(context: Context): String = getThemeMode(context)

    /** The same as [createBackground], with the corners' radius in (fractional) pixels. */
    @JvmStatic
    fun createBackgroundDrawable(shape: Int, @ColorInt fillColor: Int, cornerRadius: Float, strokeWidth: Int, @ColorInt strokeColor: Int):
        GradientDrawable = createBackground(shape, fillColor, cornerRadius, strokeWidth, strokeColor)
}
