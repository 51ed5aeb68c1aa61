// Stand-in for the support-chat SDK, which isn't served: the app's handler of display cards' client actions.
package com.zoho.livechat.android.listeners;

import com.zoho.livechat.android.CustomActionData;

/** Carries out a client action the visitor tapped and reports its result to [listener]. */
public interface SalesIQCustomActionHandler {
    void handleCustomAction(CustomActionData action, SalesIQCustomActionListener listener);
}
