/*
 * Stand-in for the support-chat SDK, which isn't served: what is known of a conversation that
 * waits to be taken up.
 */
package com.zoho.livechat.android.modules.conversations.data.local.entities;

/** A conversation waiting for its first answer, and who is expected to give it. */
public class WaitingChatDetails {
    private final String conversationId;
    private final String attenderId;
    private final String attenderName;
    private final boolean intelligentTrigger;

    public WaitingChatDetails(String conversationId, String attenderId, String attenderName,
            boolean intelligentTrigger) {
        this.conversationId = conversationId;
        this.attenderId = attenderId;
        this.attenderName = attenderName;
        this.intelligentTrigger = intelligentTrigger;
    }

    public String getConversationId() {
        return conversationId;
    }

    /** The operator or bot expected to answer, or null when none is assigned yet. */
    public String getAttenderId() {
        return attenderId;
    }

    public String getAttenderName() {
        return attenderName;
    }

    /** True when the chat was started by an automatic trigger rather than by the visitor. */
    public boolean isIntelligentTrigger() {
        return intelligentTrigger;
    }
}
