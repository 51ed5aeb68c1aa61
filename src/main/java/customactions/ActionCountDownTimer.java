/*
 * Counts down a pager card action's wait and reports ticks in whole seconds and the timeout with
 * its action.
 */
package customactions;

import android.os.CountDownTimer;

import com.zoho.livechat.android.CachedAction;
import com.zoho.livechat.android.listeners.LoaderTimerListener;

/** Counts down the wait for a pager card's client action; its listener hears the ticks and the timeout. */
public class ActionCountDownTimer extends CountDownTimer {
    private final CachedAction action;
    /**
     * Optional and set after construction; without it ticks and finish are ignored.
     */
    private LoaderTimerListener listener;

    /** Runs [millisInFuture] ms, ticking every [countDownInterval] ms, for [action]. */
    public ActionCountDownTimer(long millisInFuture, long countDownInterval, CachedAction action) {
        super(millisInFuture, countDownInterval);
        this.action = action;
    }

    public void setTimerListener(LoaderTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            // Integer division drops the fraction: 2999 ms left reports 2 seconds.
            listener.onTick((int) (millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            // Passes the timer's action so the listener knows which one timed out.
            listener.onFinish(action);
        }
    }
}
