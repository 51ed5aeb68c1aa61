/*
 * Stand-in for the support-chat SDK, which isn't served: the ids of the views of the SDK's layouts
 * that the app's code finds, here those of the stand-in's own layouts (stubs/res).
 */
package com.zoho.livechat.android;

/** View ids, named after their layout and the view. */
public final class ViewIds {
    /** Of {@link LayoutIds#loading}: the spinning progress bar. */
    public static final int loadingProgressBar = R.id.siq_loading_progress_bar;
    /** Of {@link LayoutIds#loading}: the card behind the bar and the message. */
    public static final int loadingContent = R.id.siq_loading_content;
    /** Of {@link LayoutIds#loading}: the line between the bar and the message. */
    public static final int loadingDivider = R.id.siq_loading_divider;
    /** Of {@link LayoutIds#loading}: the text under the line. */
    public static final int loadingMessage = R.id.siq_loading_message;

    private ViewIds() {
    }
}
