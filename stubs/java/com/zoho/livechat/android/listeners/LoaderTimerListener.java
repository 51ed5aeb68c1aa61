// Stand-in for the support-chat SDK, which isn't served: hears the countdown of a display card's client
// action.
package com.zoho.livechat.android.listeners;

import com.zoho.livechat.android.ActionEntry;
import com.zoho.livechat.android.CachedAction;

/** Hears a client action's wait: its ticks and its end without a result. */
public interface LoaderTimerListener {
    /** [seconds] are left. */
    void onTick(int seconds);

    /** The wait for [entry]'s result ran out. */
    default void onFinish(ActionEntry entry) {
    }

    /** The wait for [action]'s result ran out; an element card's entry goes to onFinish(ActionEntry). */
    default void onFinish(CachedAction action) {
        if (action instanceof ActionEntry) {
            onFinish((ActionEntry) action);
        }
    }
}
