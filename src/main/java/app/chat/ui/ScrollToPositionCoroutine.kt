/*
 * Scrolls a RecyclerView so that a target item becomes visible, then runs an optional callback.
 * Items already on screen get a smooth scroll or nothing, while off-screen targets go through a
 * chain of steps: a quarter-screen nudge, a recheck, then a jump to the item followed by offset
 * scrolls. Each step is queued with view.post, so it reads the layout manager's positions after
 * the previous scroll. Every path that scrolls ends in awaitItemVisible, whose listener fires the
 * callback.
 */
package app.chat.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.DisplayUtil
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * Coroutine holding the logic to scroll a [RecyclerView] to a specific position,
 * handling off-screen targets by jumping near first and then smooth scrolling.
 *
 * @param view        The RecyclerView to scroll.
 * @param position    The target item position.
 * @param reverse     Whether to scroll in the negative direction.
 * @param callback    Optional callback once the target position is visible.
 * @param distance    Optional known scroll distance.
 */
internal class ScrollToPositionCoroutine(
    private val view: RecyclerView,
    private val position: Int,
    private val reverse: Boolean,
    private val callback: (() -> Unit)?,
    private val distance: Int?
) {

    /**
     * Executes the scrolling logic.
     *
     * @param scope The coroutine scope it runs in.
     */
    fun runOn(scope: CoroutineScope) {
        // The find*VisibleItemPosition queries below need a LinearLayoutManager, so any other
        // layout manager fails here before anything scrolls.
        val lm = view.layoutManager as? LinearLayoutManager
            ?: throw IllegalStateException("Need to be used with a LinearLayoutManager or subclass of it")

        // Half the screen height, truncated to whole pixels; for example, a 2001 px screen gives
        // 1000.
        val scrollBy = (DisplayUtil.screenHeight() * 0.5).toSafeNumber()
        // These are IntRef holders so that scrollAndAwait can overwrite the same holders with
        // fresh positions after the first nudge.
        val firstVisible = Ref.IntRef().apply { element = lm.findFirstVisibleItemPosition() }
        val lastVisible  = Ref.IntRef().apply { element = lm.findLastVisibleItemPosition() }

        if (position in firstVisible.element..lastVisible.element) {
            // If the item is fully on screen, the callback runs at once and nothing scrolls; if it
            // is only partly shown, it gets a smooth scroll.
            if (position in lm.findFirstCompletelyVisibleItemPosition()..lm.findLastCompletelyVisibleItemPosition()) {
                callback?.invoke()
                return
            }
            view.smoothScrollToPosition(position)
            awaitItemVisible(view, lm, position, callback)
        } else {
            // The item is off screen, so this moves a quarter screen first, upward when reverse is
            // set; with scrollBy 1000 that is 500 px.
            view.scrollBy(0, (if (reverse) -scrollBy else scrollBy) / 2)
            val r = Runnable {
                scrollAndAwait(
                    firstVisible,
                    lm,
                    lastVisible,
                    position,
                    view,
                    reverse,
                    scrollBy,
                    callback,
                    distance
                )
            }
            view.post(r)
        }
    }

    private fun awaitItemVisible(
        view: RecyclerView,
        lm: LinearLayoutManager,
        position: Int,
        callback: (() -> Unit)?
    ) {
        // The listener removes itself the first time the item falls in the visible range, so the
        // callback runs once. It fires only from scroll events.
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                val first = lm.findFirstVisibleItemPosition()
                val last = lm.findLastVisibleItemPosition()

                if (position in first..last) {
                    rv.removeOnScrollListener(this)
                    callback?.invoke()
                }
            }
        })
    }

    /**
     * Rereads the visible range after the nudge. If the item came into view, the nudge is undone
     * and a smooth scroll finishes. Otherwise it jumps straight to the item and continues with
     * offset steps.
     */
    private fun scrollAndAwait(
        firstVisible: Ref.IntRef,
        lm: LinearLayoutManager,
        lastVisible: Ref.IntRef,
        position: Int,
        view: RecyclerView,
        reverse: Boolean,
        scrollBy: Int,
        callback: (() -> Unit)?,
        distance: Int?
    ) {
        firstVisible.element = lm.findFirstVisibleItemPosition()
        lastVisible.element = lm.findLastVisibleItemPosition()
        if (position in firstVisible.element..lastVisible.element) {
            // This reverses the earlier quarter-screen nudge by scrolling the same distance in the
            // opposite direction.
            view.scrollBy(0, (if (!reverse) -scrollBy else scrollBy) / 2)
            view.post { jumpAndAwait(view, position, lm, callback) }
        } else {
            // This is an instant jump with no animation; the steps that follow shift away from the
            // item and then animate back toward it.
            lm.scrollToPosition(position)
            view.post {
                scrollInSteps(
                    distance,
                    view,
                    reverse,
                    scrollBy,
                    lm,
                    position,
                    callback
                )
            }
        }
    }

    private fun jumpAndAwait(
        view: RecyclerView,
        position: Int,
        lm: LinearLayoutManager,
        callback: (() -> Unit)?
    ) {
        view.smoothScrollToPosition(position)
        awaitItemVisible(view, lm, position, callback)
    }

    private fun scrollInSteps(
        distance: Int?,
        view: RecyclerView,
        reverse: Boolean,
        scrollBy: Int,
        lm: LinearLayoutManager,
        position: Int,
        callback: (() -> Unit)?
    ) {
        // A known distance is applied in the travel direction first, then scrollStepTwo and
        // scrollStepThree follow; without a distance, the path goes straight to the offset and
        // nudge.
        if (distance != null) {
            view.scrollBy(0, if (reverse) -distance else distance)
            view.post { scrollStepTwo(scrollBy, view, reverse, lm, position, callback) }
        } else {
            scrollByDistance(view, reverse, scrollBy)
            view.post { scrollStepFour(scrollBy, view, reverse, lm, position, callback) }
        }
    }

    private fun scrollStepTwo(
        scrollBy: Int,
        view: RecyclerView,
        reverse: Boolean,
        lm: LinearLayoutManager,
        position: Int,
        callback: (() -> Unit)?
    ) {
        scrollByDistance(view, reverse, scrollBy)
        view.post { scrollStepThree(scrollBy, view, reverse, lm, position, callback) }
    }

    private fun scrollStepThree(
        scrollBy: Int,
        view: RecyclerView,
        reverse: Boolean,
        lm: LinearLayoutManager,
        position: Int,
        callback: (() -> Unit)?
    ) {
        nudgeScroll(view, reverse, scrollBy)
        awaitItemVisible(view, lm, position, callback)
    }

    private fun scrollStepFour(
        scrollBy: Int,
        view: RecyclerView,
        reverse: Boolean,
        lm: LinearLayoutManager,
        position: Int,
        callback: (() -> Unit)?
    ) {
        nudgeScroll(view, reverse, scrollBy)
        awaitItemVisible(view, lm, position, callback)
    }

    /**
     * This scrolls against the travel direction: without reverse, it moves up by scrollBy pixels,
     * for example -1000.
     */
    private fun scrollByDistance(view: RecyclerView, reverse: Boolean, scrollBy: Int) {
        view.scrollBy(0, if (!reverse) -scrollBy else scrollBy)
    }

    /**
     * This animates back in the travel direction by the same amount, cancelling scrollByDistance;
     * for example, -1000 followed by +1000 makes the final approach visible as a smooth scroll.
     */
    private fun nudgeScroll(view: RecyclerView, reverse: Boolean, scrollBy: Int) {
        view.smoothScrollBy(0, if (reverse) -scrollBy else scrollBy)
    }
}

/** Half-screen distances are whole pixels. */
private fun Double.toSafeNumber(): Int = toInt()
