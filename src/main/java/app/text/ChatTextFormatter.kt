/*
 * Parses the chat's markup into spans with one stateless shared instance. format copies the text
 * into a SpannableStringBuilder and runs one pass per mark in the order of MARKS (bold, italic,
 * strike). Each pass deletes the pair of mark characters and spans the text between them. Passes
 * can nest: for "*_x_*" the bold pass leaves "_x_" spanned bold, and the italic pass then shrinks
 * it to "x", which keeps both spans.
 */
package app.text

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan

/**
 * Turns the chat's markup into styled text: *bold*, _italic_ and ~struck~ (the marks go, their
 * style stays). A mark only counts when it encloses text that starts and ends with a non-space.
 */
class ChatTextFormatter private constructor() {

    /** [text] with its markup applied; "" for null. */
    fun format(text: CharSequence?): CharSequence {
        if (text.isNullOrEmpty()) return ""
        val result = SpannableStringBuilder(text)
        for ((mark, style) in MARKS) {
            applyMark(result, mark, style)
        }
        return result
    }

    /** [text] formatted as [format] does, shown at [textSize] pixels. */
    fun format(text: CharSequence?, textSize: Float): CharSequence {
        // format may return a plain "" String, so it is copied into a builder before a span can be
        // added.
        val result = SpannableStringBuilder(format(text))
        if (result.isNotEmpty() && textSize > 0f) {
            // AbsoluteSizeSpan takes whole pixels, so 14.7f becomes 14; a size of 0 or less adds
            // no span.
            result.setSpan(AbsoluteSizeSpan(textSize.toInt()), 0, result.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        return result
    }

    /** Replaces each [mark]-enclosed run of [text] with the run alone, styled by [style]. */
    private fun applyMark(text: SpannableStringBuilder, mark: Char, style: () -> Any) {
        var start = 0
        while (true) {
            val open = text.indexOf(mark, start)
            // An opening mark needs at least one character and a closing mark after it; in "a*b"
            // open is 1 and 1 + 2 >= 3, so the pass ends.
            if (open < 0 || open + 2 >= text.length) return
            // Searching from open + 2 means "**" with nothing between never counts as a pair.
            val close = text.indexOf(mark, open + 2)
            if (close < 0) return
            val first = text[open + 1]
            val last = text[close - 1]
            // A run that crosses a line break doesn't count.
            val line = text.subSequence(open + 1, close).indexOf('\n')
            if (first.isWhitespace() || last.isWhitespace() || line >= 0) {
                // Resumes just past the opening mark, so the rejected closing candidate can still
                // open a later run.
                start = open + 1
                continue
            }
            // The closing mark is deleted first so that open stays valid. For "a *b* c", open is 2
            // and close is 4, the text becomes "a b c", the span covers 2 to 3 ("b"), and the
            // search resumes at 3.
            text.delete(close, close + 1)
            text.delete(open, open + 1)
            text.setSpan(style(), open, close - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = close - 1
        }
    }

    companion object {
        /**
         * Lambdas make a fresh span per match, because setting the same span object again would
         * move it instead of adding a second one.
         */
        private val MARKS: List<Pair<Char, () -> Any>> = listOf(
            '*' to { StyleSpan(Typeface.BOLD) },
            '_' to { StyleSpan(Typeface.ITALIC) },
            '~' to { StrikethroughSpan() },
        )

        private val instance = ChatTextFormatter()

        @JvmStatic
        fun getInstance(): ChatTextFormatter = instance
    }
}
