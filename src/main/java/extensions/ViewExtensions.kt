/*
 * Extension helpers that show, hide and fade views, and hand border work to ViewBorderUtil.
 */
package extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

/** Makes the view visible. */
fun View.makeVisible() {
    visibility = View.VISIBLE
}

/** Fades the view in over [duration] ms; [onEnd] runs when the fade ends or is cancelled. */
fun View.animateIn(duration: Long, onEnd: () -> Unit) {
    // Stops any running fade, such as collapse's, before alpha starts again from 0.
    animate().cancel()
    alpha = 0f
    animate()
        .alpha(1f)
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Later animate() calls reuse the view's animator, so the listener is taken off
                // before onEnd runs.
                animate().setListener(null)
                onEnd()
            }
        })
}

/** Removes the view from the layout (GONE), fading it out first when [animate] is true. */
fun View.collapse(animate: Boolean = true) {
    animate().cancel()
    // Without animation, or when the view is not visible, hides it at once and restores alpha to
    // 1.
    if (!animate || visibility != View.VISIBLE) {
        visibility = View.GONE
        alpha = 1f
        return
    }
    animate().alpha(0f).setDuration(200L).withEndAction {
        visibility = View.GONE
        // Alpha goes back to 1, so a later visible() shows the view opaque.
        alpha = 1f
    }
}

/** Highlights the view's border in the theme's accent colour. */
fun View.applyBorder() {
    ViewBorderUtil.highlightBorder(this)
}

/** Takes the view out of its parent, if it has one. */
fun View?.removeFromParent() {
    (this?.parent as? ViewGroup)?.removeView(this)
}

/** Removes the view from the layout (GONE), at once. */
fun View.gone() {
    visibility = View.GONE
}

/** Shows the view (VISIBLE), at once. */
fun View.visible() {
    visibility = View.VISIBLE
}
