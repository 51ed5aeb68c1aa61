package customactions;

import android.os.CountDownTimer;

import com.zoho.livechat.android.ActionEntry;
import com.zoho.livechat.android.listeners.LoaderTimerListener;

/** Counts down the wait for a client action's result; its listener hears the ticks and the timeout. */
public class ActionTimer extends CountDownTimer {
    private final ActionEntry entry;
    private LoaderTimerListener listener;

    /** Runs [millisInFuture] ms, ticking every [countDownInterval] ms, for [entry]. */
    public ActionTimer(long millisInFuture, long countDownInterval, ActionEntry entry) {
        super(millisInFuture, countDownInterval);
        this.entry = entry;
    }

    public void setListener(LoaderTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTick((int) (millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish(entry);
        }
    }
}
