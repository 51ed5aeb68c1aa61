/*
 * Static helpers that the chat's Java code calls to toggle view visibility, tint backgrounds with
 * the theme accent, tint drawables and draw card borders. Highlight and reset work on the
 * background's tint list and leave the background itself in place. applyBorder replaces the
 * background with a new stroked GradientDrawable, and clearBorder removes it.
 */
package extensions

import android.graphics.drawable.GradientDrawable
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import app.extensions.hide
import app.support.ThemeColors

/** Shows, hides and highlights the chat's views and tints its icons. */
object ViewBorderUtil {
    /** Makes [view] visible. */
    @JvmStatic
    fun show(view: View?) {
        view?.makeVisible()
    }

    /** Removes [view] from the layout (GONE). */
    @JvmStatic
    fun hide(view: View?) {
        view?.hide()
    }

    /** Tints [view]'s background with the theme's accent colour. */
    @JvmStatic
    fun highlightBorder(view: View?) {
        view ?: return
        // Tints the existing background, so a view without one shows no highlight.
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(ThemeColors.getAccentColor(view.context)))
    }

    /** Takes a highlight off [view], so its background shows its own colours again. */
    @JvmStatic
    fun resetBorder(view: View?) {
        view ?: return
        // A null tint list removes the tint that highlightBorder set.
        ViewCompat.setBackgroundTintList(view, null)
    }

    /** A copy of drawable [drawableRes] tinted with [color]; the shared drawable is left as it is. */
    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes drawableRes: Int, @ColorInt color: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, drawableRes) ?: return null
        // mutate gives this drawable its own state, so tinting it does not tint other drawables
        // loaded from the same resource.
        return DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, color) }
    }

    // The borders of the message cards (app.chat.cards).

    /**
     * Edges [view] with a 1dp line of [color], its corners rounded by [radii] (8 values, as
     * GradientDrawable's; none: square), inside [padding] px (none: the view's own padding).
     */
    @JvmStatic
    fun applyBorder(view: View?, radii: FloatArray?, padding: Int?, @ColorInt color: Int) {
        view ?: return
        view.background = GradientDrawable().apply {
            // Without radii the corners stay square; only a stroke is set, so the inside has no
            // fill.
            if (radii != null) cornerRadii = radii
            // One dp rounded to pixels: density 2.75 gives a 3 px line.
            setStroke(Math.round(view.resources.displayMetrics.density), color)
        }
        if (padding != null) view.setPadding(padding, padding, padding, padding)
    }

    /**
     * Padding is a non-null Int here, so this always sets the padding.
     */
    @JvmStatic
    fun setBorder(view: View?, radii: FloatArray?, padding: Int, @ColorInt color: Int) = applyBorder(view, radii, padding, color)

    /** Takes the border off [view]. */
    @JvmStatic
    fun clearBorder(view: View?) {
        view?.background = null
    }
}
