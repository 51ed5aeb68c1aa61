// Stand-in for the support-chat SDK, which isn't served: hears how opening a resource ended.
package com.zoho.livechat.android.modules.knowledgebase.ui.listeners;

/** How opening a knowledge-base resource ended. */
public interface OpenResourceListener {
    void onSuccess();

    /** The resource could not be opened: {@code statusCode} (404: not known) and why. */
    void onFailure(int statusCode, String errorMsg);
}
