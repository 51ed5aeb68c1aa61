// Stand-in for the support-chat SDK, which isn't served: a display card's client action that was sent,
// as the card keeps it until its result is shown.
package com.zoho.livechat.android;

import customactions.ActionTimer;

/** CachedAction for an element display card, with the names of its fields that card uses. */
public class ActionEntry extends CachedAction {
    public String actionName;
    /** True while the result is awaited. */
    public boolean pending;
    /** The result's text. */
    public String message;
    /** When the action was sent (ms); 0 once it has a result. */
    public long timestamp;
    /** The countdown of the wait; not kept. */
    public transient ActionTimer timer;

    public ActionEntry(String messageId, String elementId, String actionName, String label, String clientActionName,
                       boolean pending, String status, String message, long timestamp, ActionTimer timer) {
        super(messageId, elementId, null, label, clientActionName, false, status, null, 0, timer);
        this.actionName = actionName;
        this.pending = pending;
        this.message = message;
        this.timestamp = timestamp;
        this.timer = timer;
    }
}
