/*
 * A clickable text span that opens its URL through LiveChatUtil when tapped and draws underlined
 * in a link color taken from the host activity.
 */
package app.chat.ui

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.support.ThemeColors
import com.zoho.livechat.android.utils.LiveChatUtil

class ChatUrlClickSpan(
    private val url: String,
    private val fragment: ChatFragment
) : ClickableSpan() {
    override fun onClick(textView: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Calling super first applies the default link styling, which the color and underline set
        // next then override.
        super.updateDrawState(ds)
        ds.color = ThemeColors.linkColor(fragment.hostActivity())
        ds.isUnderlineText = true
    }
}
