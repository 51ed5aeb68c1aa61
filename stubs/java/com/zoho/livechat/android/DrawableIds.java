/*
 * Stand-in for the support-chat SDK, which isn't served: the ids of the SDK's drawables that the
 * app's code sets, here the stand-in's own drawables (stubs/res).
 */
package com.zoho.livechat.android;

/** Drawable ids, by what the drawable shows. */
public final class DrawableIds {
    private DrawableIds() {
    }
    /** An attachment's file icon. */
    public static final int ic_attachment_file = R.drawable.ic_file;
    /** Stop a transfer. */
    public static final int ic_cancel = R.drawable.siq_h9_ic_cancel;
    /** The action icon while a transfer runs (stop it). */
    public static final int progressAction = R.drawable.siq_h9_ic_cancel;
    /** Download. */
    public static final int ic_download = R.drawable.siq_h9_ic_download;
    /** Sending failed. */
    public static final int ic_failed = R.drawable.siq_h9_ic_failed;
    /** An upload failed. */
    public static final int uploadFailed = R.drawable.siq_h9_ic_failed;
    /** Status: sending. */
    public static final int ic_status_sending = R.drawable.siq_h9_ic_status_sending;
    /** Status: sent. */
    public static final int ic_status_sent = R.drawable.siq_h9_ic_status_sent;
    /** Status: read. */
    public static final int ic_status_read = R.drawable.siq_h9_ic_status_read;
    /** Play a voice note. */
    public static final int play = R.drawable.siq_h9_ic_play;
    /** Pause a voice note. */
    public static final int pause = R.drawable.siq_h9_ic_pause;
    public static final int DIALOG_BACKGROUND = R.drawable.siq_h10_rounded_box;
}
