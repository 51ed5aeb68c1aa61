/*
 * Stand-in for the support-chat SDK, which isn't served: writes conversations to the in-memory
 * ConversationStore, in the shape of the SDK's content-provider calls.
 */
package com.zoho.livechat.android.provider;

import android.content.ContentResolver;
import android.net.Uri;

import com.zoho.livechat.android.models.SalesIQChat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Keeps and deletes conversations. */
public final class ConversationManager {
    private static final Pattern SELECTION = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");

    private ConversationManager() {
    }

    /** Keeps [chat] as it is now; a chat without a chid is not kept. */
    public static void syncConversation(SalesIQChat chat) {
        if (chat != null && chat.getChid() != null) {
            ConversationStore.syncChat(chat);
        }
    }

    /**
     * Deletes the chat {@code chid} of the visitor {@code visitorId} (any visitor when it is null),
     * with its messages when {@code withMessages} is true. {@code notifyServer} is ignored: no server
     * takes part. The resolver may be null.
     */
    public static void deleteConversation(ContentResolver resolver, String visitorId, String chid,
            boolean withMessages, boolean notifyServer) {
        SalesIQChat chat = ConversationStore.getChat(chid);
        if (chat != null && (visitorId == null || visitorId.equals(chat.getVisitorid()))) {
            ConversationStore.removeChat(chid, withMessages);
        }
    }

    /**
     * Deletes the conversations at {@code uri} (ProviderContract.Conversations.CONTENT_URI) that
     * {@code where} selects, with their messages; {@code where} is one column compared with one
     * argument: "CHATID=?", "CONVID=?" or "VISITORID=?". Returns how many went.
     */
    public static int delete(ContentResolver resolver, Uri uri, String where, String[] whereArgs) {
        if (!ProviderContract.Conversations.CONTENT_URI.equals(uri) || where == null
                || whereArgs == null || whereArgs.length != 1) {
            return 0;
        }
        Matcher matcher = SELECTION.matcher(where);
        if (!matcher.matches()) {
            return 0;
        }
        String value = whereArgs[0];
        int deleted = 0;
        for (SalesIQChat chat : ConversationStore.getChats()) {
            String column;
            switch (matcher.group(1).toUpperCase(java.util.Locale.ROOT)) {
                case "CHATID":
                    column = chat.getChid();
                    break;
                case "CONVID":
                    column = chat.getConvID();
                    break;
                case "VISITORID":
                    column = chat.getVisitorid();
                    break;
                default:
                    return 0;
            }
            if (value != null && value.equals(column) && ConversationStore.removeChat(chat.getChid(), true)) {
                deleted++;
            }
        }
        return deleted;
    }
}
