// Stand-in for the support-chat SDK, which isn't served: a pager display card's client action that was
// sent, as the card keeps it until its result is shown.
package com.zoho.livechat.android;

import customactions.ActionCountDownTimer;

/** A sent client action of a pager display card, and its result once it came. */
public class CachedAction {
    public String messageId;
    public String elementId;
    public String name;
    public String label;
    public String clientActionName;
    /** True while the result is awaited. */
    public boolean inProgress;
    /** "success", "failure" or "timeout"; null while in progress. */
    public String status;
    /** The result's text. */
    public String statusMessage;
    /** When the action was sent (ms); 0 once it has a result. */
    public long startTime;
    /** The countdown of the wait; not kept. */
    public transient ActionCountDownTimer timer;

    public CachedAction(String messageId, String elementId, String name, String label, String clientActionName,
                        boolean inProgress, String status, String statusMessage, long startTime, ActionCountDownTimer timer) {
        this.messageId = messageId;
        this.elementId = elementId;
        this.name = name;
        this.label = label;
        this.clientActionName = clientActionName;
        this.inProgress = inProgress;
        this.status = status;
        this.statusMessage = statusMessage;
        this.startTime = startTime;
        this.timer = timer;
    }
}
