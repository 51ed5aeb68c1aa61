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

        public Department(String id, String name, boolean online) {
            this.id = id;
            this.name = name;
            this.online = online;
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
    }
}
