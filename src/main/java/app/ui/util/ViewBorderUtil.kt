/*
 * Gives views GradientDrawable backgrounds with rounded corners, fills and 1px outlines.
 * setRoundedBackground delegates to ThemeColors with no outline, the radii-based setters build a
 * new rectangle each time, and setBorderColor adds an outline to the view's existing shape instead
 * of replacing it.
 */
package app.ui.util

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.ColorInt
import app.support.ThemeColors

/** Rounded, filled backgrounds for the app's sheets and their handles. */
object ViewBorderUtil {
    /** Gives [view] a background of [color] with all corners rounded by [radius] pixels. */
    @JvmStatic
    fun setRoundedBackground(view: View, radius: Int, @ColorInt color: Int) {
        // A stroke width of 0 makes ThemeColors skip the outline.
        view.background = ThemeColors.createBackground(GradientDrawable.RECTANGLE, color, radius, 0, 0)
    }

    /**
     * Gives [view] a background of [color] whose corners are rounded by [radii] (x and y of each
     * corner: top-left, top-right, bottom-right, bottom-left), with a 1px border of [strokeColor]
     * when one is given.
     */
    @JvmStatic
    fun setCornerRadiiBackground(view: View, radii: FloatArray, @ColorInt strokeColor: Int?, @ColorInt color: Int) {
        view.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // radii holds x and y pairs for four corners, so it needs 8 values; floatArrayOf(r, r,
            // r, r, 0f, 0f, 0f, 0f) rounds only the top corners.
            cornerRadii = radii
            setColor(color)
            // A null strokeColor means no border.
            strokeColor?.let { setStroke(1, it) }
        }
    }

    /**
     * Gives [view] a background whose corners are rounded by [radii] (as [setCornerRadiiBackground]),
     * filled with [color] when [filled], else only outlined in it; [strokeColor], when given, outlines a filled one.
     */
    @JvmStatic
    fun applyRoundedBackground(view: View, @ColorInt color: Int, radii: FloatArray, @ColorInt strokeColor: Int?, filled: Boolean) {
        view.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = radii
            // Unfilled, the view gets a 1px outline in color and a transparent inside, and
            // strokeColor is ignored.
            if (filled) setColor(color) else setStroke(1, color)
            // Filled, a given strokeColor adds a 1px border over the fill; a null one leaves the
            // fill unbordered.
            if (filled) strokeColor?.let { setStroke(1, it) }
        }
    }

    /** Outlines [view]'s background in [color] (1px), keeping its fill, if it is a shape; else gives it an outline. */
    @JvmStatic
    fun setBorderColor(view: View, @ColorInt color: Int) {
        // mutate keeps the change from reaching other views that share the drawable's state. A
        // background that isn't a GradientDrawable, or none at all, is replaced by an empty one,
        // so only the outline shows.
        val shape = view.background?.mutate() as? GradientDrawable ?: GradientDrawable().also { view.background = it }
        shape.setStroke(1, color)
    }
}
