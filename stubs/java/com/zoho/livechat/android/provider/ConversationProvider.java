/*
 * Stand-in for the support-chat SDK, which isn't served: the conversations' provider, whose one
 * call here keeps a conversation in the in-memory ConversationStore.
 */
package com.zoho.livechat.android.provider;

import com.zoho.livechat.android.models.SalesIQChat;

/** The conversations' provider. */
public final class ConversationProvider {
    private ConversationProvider() {
    }

    /** Keeps {@code chat} as it is now (see ConversationManager.syncConversation). */
    public static void syncConversation(SalesIQChat chat) {
        ConversationManager.syncConversation(chat);
    }
}
