/*
 * Wraps the platform's CountDownTimer so that one AttachmentListener, which can be set or swapped
 * at any time, hears the count in whole seconds and hears 0 at the end.
 */
package views

import android.os.CountDownTimer
import app.chat.listeners.AttachmentListener

/** Counts [millisInFuture] down in steps of [countDownInterval] and tells its listener the seconds left. */
open class CountdownTimer(millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {

    private var listener: AttachmentListener? = null

    /** [listener] hears each tick from now on. */
    fun setListener(listener: AttachmentListener?) {
        this.listener = listener
    }

    /** Reports the whole seconds left, rounded up, so the count shows 1 in its last second. */
    override fun onTick(millisUntilFinished: Long) {
        // For example, 1500 ms left gives (1500 + 999) / 1000 = 2, and 1 ms left gives 1.
        listener?.onTick(((millisUntilFinished + 999) / 1000).toInt())
    }

    /** Reports that no time is left. */
    override fun onFinish() {
        listener?.onTick(0)
    }
}
