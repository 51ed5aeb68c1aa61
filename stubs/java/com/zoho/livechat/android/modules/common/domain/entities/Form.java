/*
 * Stand-in for the support-chat SDK, which isn't served: the pre-chat form that a department may
 * ask the visitor to fill in. No form is configured here, so none is ever pending.
 */
package com.zoho.livechat.android.modules.common.domain.entities;

/** A department's pre-chat form. */
public class Form {
    /** How the form is asked: in the conversation, one question at a time, or as one page. */
    public enum Type {
        Conversation,
        Page
    }

    private final String displayName;

    public Form(String displayName) {
        this.displayName = displayName;
    }

    /** The form's title. */
    public String getDisplayName() {
        return displayName;
    }

    /** The same: the form's title. */
    public String getTitle() {
        return displayName;
    }

    /** One question of a form, asked as a message of the conversation. */
    public static class Message {
        private final String conversationId;
        private final String displayName;
        private final String text;
        private final Integer stringResourceId;
        private final com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta meta;

        public Message(String conversationId, String displayName, String text, Integer stringResourceId,
                com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta meta) {
            this.conversationId = conversationId;
            this.displayName = displayName;
            this.text = text;
            this.stringResourceId = stringResourceId;
            this.meta = meta;
        }

        /** True when {@code message} is a question of the conversation {@code conversationId}. */
        public static boolean belongsTo(Message message, String conversationId) {
            return message != null && message.conversationId != null
                    && message.conversationId.equals(conversationId);
        }

        public String getConversationId() {
            return conversationId;
        }

        /** The title shown while the question is asked. */
        public String getDisplayName() {
            return displayName;
        }

        /** The question's text, or null when {@link #getStringResourceId()} gives it. */
        public String getText() {
            return text;
        }

        public Integer getStringResourceId() {
            return stringResourceId;
        }

        /** The input the question asks for. */
        public com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta getMeta() {
            return meta;
        }
    }
}
