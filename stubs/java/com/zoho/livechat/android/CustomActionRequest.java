// Stand-in for the support-chat SDK, which isn't served: what a pager display card's client action hands
// the app's handler.
package com.zoho.livechat.android;

/** The client action a visitor tapped on a pager display card; [name] is its action name. */
public class CustomActionRequest extends CustomActionData {
    public final String name;

    public CustomActionRequest(String elementId, String name, String label, String clientActionName) {
        super(elementId, name, label, clientActionName);
        this.name = name;
    }
}
