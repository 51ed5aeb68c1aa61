/*
 * Stand-in for the support-chat SDK, which isn't served: the ids of the SDK's layouts that the
 * app's code inflates, here the stand-in's own layouts (stubs/res).
 */
package com.zoho.livechat.android;

/** Layout ids, by what the layout shows. */
public final class LayoutIds {
    /** A progress bar over a card with a message, laid over a screen while it waits. */
    public static final int loading = R.layout.siq_loading;

    private LayoutIds() {
    }
}
