/*
 * Lets element display cards time their actions with ActionCountDownTimer under their own names.
 */
package customactions;

import com.zoho.livechat.android.ActionEntry;
import com.zoho.livechat.android.listeners.LoaderTimerListener;

/** ActionCountDownTimer for an element display card's client action, under the names that card uses. */
public class ActionTimer extends ActionCountDownTimer {

    public ActionTimer(long millisInFuture, long countDownInterval, ActionEntry entry) {
        // The entry is passed as the timer's action, and the listener gets it back on finish.
        super(millisInFuture, countDownInterval, entry);
    }

    public void setListener(LoaderTimerListener listener) {
        // Only forwards to setTimerListener.
        setTimerListener(listener);
    }
}
