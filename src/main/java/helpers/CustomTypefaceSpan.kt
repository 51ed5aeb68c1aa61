/*
 * Swaps the paint's typeface for both drawing and measuring, so the measured width matches the
 * drawn text, and fakes any style the new face lacks.
 */
package helpers

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Sets the text it spans in [typeface], keeping the style (bold, italic) the typeface lacks. */
class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(paint: TextPaint) = apply(paint)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: Paint) {
        val wanted = paint.typeface?.style ?: Typeface.NORMAL
        // These are the styles wanted but absent: bold-italic wanted on a bold face leaves italic,
        // so only the skew is applied.
        val missing = wanted and typeface.style.inv()
        if (missing and Typeface.BOLD != 0) paint.isFakeBoldText = true
        if (missing and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
        paint.typeface = typeface
    }
}
