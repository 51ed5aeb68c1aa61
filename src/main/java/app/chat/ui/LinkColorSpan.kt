/*
 * A clickable span that opens its URL through LiveChatUtil and draws underlined. Its link color
 * comes from the fragment's chat color when one is set, and is plain black otherwise.
 */
package app.chat.ui

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.extensions.isNotNull
import app.support.ThemeColors
import com.zoho.livechat.android.utils.LiveChatUtil

class LinkColorSpan(
    private val url: String,
    private val fragment: ChatFragment
) : ClickableSpan() {
    override fun onClick(textView: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        // The check runs on every redraw, so the color follows whatever chat color the fragment
        // holds at that moment.
        if (fragment.chatColor().isNotNull()) {
            textPaint.color = ThemeColors.linkColor(fragment.chatColor())
        } else {
            textPaint.color = Color.BLACK
        }
        textPaint.isUnderlineText = true
    }
}

/** The slices' name for [LinkColorSpan]. */
typealias ColoredLinkSpan = LinkColorSpan
