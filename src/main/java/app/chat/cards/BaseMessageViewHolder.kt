package app.chat.cards

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.support.ThemeColors

/** A row of the chat's message list. */
open class BaseMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Flashes the row in the theme's accent colour, fading out over a second, to point the visitor
     * to it; only while the row still shows the item at [position].
     */
    fun highlight(position: Int) {
        if (bindingAdapterPosition != position) return
        val background = itemView.background
        val flash = ColorDrawable(ThemeColors.getAccentColor(itemView.context)).apply { alpha = FLASH_ALPHA }
        itemView.background = flash
        ValueAnimator.ofInt(FLASH_ALPHA, 0).apply {
            duration = 1000L
            addUpdateListener { flash.alpha = it.animatedValue as Int }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    itemView.background = background
                }
            })
            start()
        }
    }

    private companion object {
        /** The flash's opacity at its start, out of 255. */
        const val FLASH_ALPHA = 96
    }
}
