/*
 * Stand-in for the support-chat SDK, which isn't served: the addresses of its stored tables.
 */
package com.zoho.livechat.android.provider;

import android.net.Uri;

/** The addresses of the stored tables. */
public final class ProviderContract {
    private ProviderContract() {
    }

    /** The conversations' table. */
    public static final class Conversations {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.zoho.livechat.android.provider/conversations");

        private Conversations() {
        }
    }
}
