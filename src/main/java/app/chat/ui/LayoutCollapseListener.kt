/*
 * Finishes a layout collapse animation: the layout goes back to wrapping its content, the message
 * action is dispatched, and the chat state is reset only for position 0.
 */
package app.chat.ui

import android.animation.Animator
import androidx.constraintlayout.widget.ConstraintLayout
import app.chat.viewholder.ChatViewHolder
import com.zoho.livechat.android.modules.messages.domain.entities.Message

class LayoutCollapseListener(
    private val layout: ConstraintLayout,
    private val position: Int,
    private val fragment: ChatFragment,
    private val message: Message,
    private val holder: ChatViewHolder
) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, which releases the fixed height used while
        // animating, and requestLayout applies it.
        layout.layoutParams.height = -2
        layout.requestLayout()
        ChatFragment.dispatchMessageAction(message, holder)
        if (position == 0) {
            ChatFragment.resetChatState(fragment)
        }
    }

    /**
     * A cancelled animation leaves the height as it was and dispatches nothing.
     */
    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
