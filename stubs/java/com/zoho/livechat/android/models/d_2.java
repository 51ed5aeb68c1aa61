/*
 * Stand-in for the support-chat SDK, which isn't served: one row of an options list (the chat's
 * attach menu).
 */
package com.zoho.livechat.android.models;

/** An option row: its text and its icon, whose drawable id also tells the options apart. */
public class d_2 {
    private final String text;
    private final int id;

    public d_2(String text, int id) {
        this.text = text;
        this.id = id;
    }

    public String getText() {
        return text;
    }

    /** The icon's drawable id. */
    public int getId() {
        return id;
    }
}
