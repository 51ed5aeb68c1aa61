/*
 * Stand-in for the support-chat SDK, which isn't served: the app's support channel, with its
 * departments and how its pre-chat form is asked.
 */
package com.zoho.livechat.android.modules.core.domain.entities;

import com.zoho.livechat.android.modules.common.domain.entities.Form;

import java.util.List;

/** The support channel that the app's chats go to. */
public class Channel {
    private final Form.Type formType;
    private final List<Department> chatDepartments;

    public Channel(Form.Type formType, List<Department> chatDepartments) {
        this.formType = formType;
        this.chatDepartments = chatDepartments;
    }

    /** How the channel's pre-chat form is asked. */
    public Form.Type getFormType() {
        return formType;
    }

    /** The departments a chat can go to. */
    public List<Department> getChatDepartments() {
        return chatDepartments;
    }

    /** A team that answers chats. */
    public static class Department {
        private final String id;
        private final String name;
        private final boolean online;
        private final String displayName;
        private final Boolean engaged;
        private final Long queueSize;
        private final Long currentQueueSize;

        public Department(String id, String name, boolean online) {
            this(id, name, online, name, null, null, null);
        }

        /**
         * A department shown as displayName; engaged when all of its people are busy, queueSize
         * the most visitors it lets wait and currentQueueSize how many wait now (null: not told).
         */
        public Department(String id, String name, boolean online, String displayName, Boolean engaged,
                          Long queueSize, Long currentQueueSize) {
            this.id = id;
            this.name = name;
            this.online = online;
            this.displayName = displayName;
            this.engaged = engaged;
            this.queueSize = queueSize;
            this.currentQueueSize = currentQueueSize;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /** True while someone of the department can answer. */
        public boolean isOnline() {
            return online;
        }

        /** The name shown to the visitor (the name when none is set). */
        public String getDisplayName() {
            return displayName != null ? displayName : name;
        }

        /** True when everyone of the department is busy; null when not told. */
        public Boolean isEngaged() {
            return engaged;
        }

        /** The most visitors the department lets wait; null when not told. */
        public Long getQueueSize() {
            return queueSize;
        }

        /** How many visitors wait for the department now; null when not told. */
        public Long getCurrentQueueSize() {
            return currentQueueSize;
        }
    }
}
