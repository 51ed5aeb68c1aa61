/*
 * Stand-in for the support-chat SDK, which isn't served: the attributes the app set for one
 * conversation, in the SDK's form.
 */
package com.zoho.livechat.android.modules.conversations.data.local.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the app set for one conversation. */
public class SalesIQConversationAttributes {
    private final List<String> departments;

    public SalesIQConversationAttributes(List<String> departments) {
        this.departments = departments != null
                ? Collections.unmodifiableList(new ArrayList<>(departments))
                : Collections.emptyList();
    }

    /** The departments (ids or names) the conversation may go to; empty when it may go to any. */
    public List<String> getDepartments() {
        return departments;
    }
}
