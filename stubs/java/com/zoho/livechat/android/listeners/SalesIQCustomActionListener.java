// Stand-in for the support-chat SDK, which isn't served: how the app's handler of a client action reports.
package com.zoho.livechat.android.listeners;

/** The result of a client action, as the app's handler reports it, with or without a text. */
public interface SalesIQCustomActionListener {
    void onSuccess();

    void onSuccess(String message);

    void onFailure();

    void onFailure(String message);
}
