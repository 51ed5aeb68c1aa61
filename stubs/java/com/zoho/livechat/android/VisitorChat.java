/*
 * Stand-in for the support-chat SDK, which isn't served: a chat as it is reported to the app's
 * listeners.
 */
package com.zoho.livechat.android;

import com.zoho.livechat.android.models.SalesIQChat;

/** What the app's listeners learn of a chat. */
public class VisitorChat {
    private final String chatID;
    private final String convID;
    private final String departmentName;
    private final String attenderName;
    private final String question;
    private final int unreadCount;

    public VisitorChat(SalesIQChat chat) {
        this.chatID = chat.getChid();
        this.convID = chat.getConvID();
        this.departmentName = chat.getDepartmentName();
        this.attenderName = chat.getAttenderName();
        this.question = chat.getQuestion();
        this.unreadCount = chat.getUnreadCount();
    }

    public String getChatID() {
        return chatID;
    }

    public String getConvID() {
        return convID;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getAttenderName() {
        return attenderName;
    }

    public String getQuestion() {
        return question;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
