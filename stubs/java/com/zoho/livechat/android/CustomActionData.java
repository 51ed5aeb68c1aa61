// Stand-in for the support-chat SDK, which isn't served: what a display card's client action hands the
// app's handler.
package com.zoho.livechat.android;

/** The client action a visitor tapped on a display card: its element, name, label and the app's action name. */
public class CustomActionData {
    public final String elementId;
    public final String actionName;
    public final String label;
    public final String clientActionName;

    public CustomActionData(String elementId, String actionName, String label, String clientActionName) {
        this.elementId = elementId;
        this.actionName = actionName;
        this.label = label;
        this.clientActionName = clientActionName;
    }
}
