/*
 * Wraps an inflated footer view as root; bind is the only way to create one.
 */
package app.chat.ui

import android.view.View

/**
 * The chat screen's footer, bound to an inflated footer view.
 */
class ChatFooterBinding private constructor(val root: View) {
    companion object {
        fun bind(view: View): ChatFooterBinding = ChatFooterBinding(view)
    }
}
