/*
 * Defines a store for the typed text of the newest input card, which the chat list implements,
 * plus static helpers that every card row uses to show message text. All the text helpers end in
 * setMessageText and differ only in how they derive the isPast flag: passed through, forced true,
 * cleared by keepLinks, or taken from the message's own isLastMessage mark, which the chat list
 * sets. getInputData and setInputData are defaults that forward to the two abstract accessors, so
 * an implementer supplies only those two.
 */
package adapters

import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView
import app.text.ChatTextFormatter
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.util.Hashtable

/**
 * Keeps what the visitor has typed into the input card of the chat's newest message, so the text
 * outlives the card's row being rebound or recycled. The state is a map of the card's fields ("value",
 * and a phone card's "ccode"); null when nothing is kept. The chat's list ([MessagesAdapter]) keeps it.
 */
interface InputStateStore {

    /** The kept state of the input card; null when nothing is kept. */
    fun getInputState(): Hashtable<String, String>?

    /** Keeps [state] as the input card's state, replacing what was kept; null forgets it. */
    fun setInputState(state: Hashtable<String, String>?)

    /** The same as [getInputState]. */
    fun getInputData(): Hashtable<String, String>? = getInputState()

    /** The same as [setInputState]. */
    fun setInputData(state: Hashtable<String, String>?) = setInputState(state)

    companion object {
        /**
         * Shows [content], the text of [message], in [textView] (if the row has one): with the chat's markup applied when
         * [applyMarkup], and with its web links tappable unless [isPast] (the message is no longer the
         * chat's newest, so its card is done with).
         */
        @JvmStatic
        fun setMessageText(textView: TextView?, content: String?, message: Message, applyMarkup: Boolean, isPast: Boolean) {
            // A row without a text view is skipped, so a caller need not check which layout it
            // inflated.
            textView ?: return
            // Explicit content wins; with none the message's comment is shown, and with neither
            // the text is empty, which then hides the view below.
            val text: CharSequence = content ?: message.comment ?: ""
            // Markup goes through the shared formatter instance; otherwise the text is shown as it
            // is.
            textView.text = if (applyMarkup) ChatTextFormatter.getInstance().format(text) else text
            // Linkify runs only while the card is live (the && short-circuits) and reports whether
            // it found a web address, so the link movement is installed only when there is a link
            // to tap.
            if (!isPast && Linkify.addLinks(textView, Linkify.WEB_URLS)) {
                textView.movementMethod = LinkMovementMethod.getInstance()
            } else {
                // Cleared so that a recycled row doesn't keep the movement method it was given for
                // an earlier message.
                textView.movementMethod = null
            }
            // Checked on the text as set, after formatting, so a message with neither content nor
            // comment leaves the view gone rather than an empty gap.
            textView.visibility = if (textView.text.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
        }

        /** The same as [setMessageText]. */
        @JvmStatic
        fun renderMessageText(textView: TextView?, content: String?, message: Message, applyMarkup: Boolean, isPast: Boolean) =
            setMessageText(textView, content, message, applyMarkup, isPast)

        /** The same as [setMessageText]. */
        @JvmStatic
        fun bindText(textView: TextView?, content: String?, message: Message, applyMarkup: Boolean, isPast: Boolean) =
            setMessageText(textView, content, message, applyMarkup, isPast)

        /** Shows [content] for [message] as [setMessageText] does for a message whose card is done with. */
        @JvmStatic
        fun applyText(textView: TextView?, content: String?, message: Message, applyMarkup: Boolean) =
            setMessageText(textView, content, message, applyMarkup, true)

        // The display and action cards' (H9) names for the same.

        /** The same as [setMessageText]. */
        @JvmStatic
        fun setFormattedText(textView: TextView?, content: String?, message: Message, applyMarkup: Boolean, isPast: Boolean) =
            setMessageText(textView, content, message, applyMarkup, isPast)

        /** The same as [setMessageText]. */
        @JvmStatic
        fun applyMessageText(textView: TextView?, content: String?, message: Message, applyMarkup: Boolean, isPast: Boolean) =
            setMessageText(textView, content, message, applyMarkup, isPast)

        /**
         * Shows a card element's [content] as [setMessageText] does; with [keepLinks] its web links
         * stay tappable after the card is done with (an element's links lead on, not answer it).
         */
        @JvmStatic
        fun setFormattedText(textView: TextView?, content: String?, message: Message, applyMarkup: Boolean, isPast: Boolean, keepLinks: Boolean) =
            setMessageText(textView, content, message, applyMarkup, isPast && !keepLinks)

        /** The same as the six-argument [setFormattedText]. */
        @JvmStatic
        fun applyFormattedText(textView: TextView?, content: String?, message: Message, applyMarkup: Boolean, isPast: Boolean, keepLinks: Boolean) =
            setFormattedText(textView, content, message, applyMarkup, isPast, keepLinks)

        /** A display card's own text: its links tappable while the card is the chat's newest message. */
        @JvmStatic
        fun setCardMessageText(textView: TextView?, content: String?, message: Message, applyMarkup: Boolean) =
            setMessageText(textView, content, message, applyMarkup, !message.isLastMessage)
    }
}
