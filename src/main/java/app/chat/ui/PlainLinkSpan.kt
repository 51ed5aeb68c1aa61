/*
 * A clickable span that opens its URL through LiveChatUtil and always draws as black underlined
 * text, whatever the theme or chat color.
 */
package app.chat.ui

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.LiveChatUtil

class PlainLinkSpan(private val url: String) : ClickableSpan() {
    override fun onClick(textView: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = Color.BLACK
        ds.isUnderlineText = true
    }
}

/** The slices' name for the consent text's policy link. */
typealias ConsentPolicySpan = PlainLinkSpan
