// Stand-in for the support-chat SDK, which isn't served: a display card's client action that was sent,
// as the card keeps it until its result is shown.
package com.zoho.livechat.android;

import customactions.ActionTimer;

/** A sent client action of a display card's element, and its result once it came. */
public class ActionEntry {
    public String messageId;
    public String elementId;
    public String actionName;
    public String label;
    public String clientActionName;
    /** True while the result is awaited. */
    public boolean pending;
    /** "success", "failure" or "timeout"; null while pending. */
    public String status;
    /** The result's text. */
    public String message;
    /** When the action was sent (ms); 0 once it has a result. */
    public long timestamp;
    /** The countdown of the wait; not kept. */
    public transient ActionTimer timer;

    public ActionEntry(String messageId, String elementId, String actionName, String label, String clientActionName,
                       boolean pending, String status, String message, long timestamp, ActionTimer timer) {
        this.messageId = messageId;
        this.elementId = elementId;
        this.actionName = actionName;
        this.label = label;
        this.clientActionName = clientActionName;
        this.pending = pending;
        this.status = status;
        this.message = message;
        this.timestamp = timestamp;
        this.timer = timer;
    }
}
