/*
 * This stub's init only keeps the Application and the two keys and passes the Application to
 * MobilistenInitProvider; it contacts no server, whereas the real SDK's init uses the app and
 * access keys to set the app up with the SalesIQ service. Chat.show then opens either
 * SalesIQActivity or ChatActivity from the kept Application.
 */
package com.zoho.salesiqembed;

import android.app.Application;
import android.content.Intent;

import com.zoho.livechat.android.modules.common.ui.activities.SalesIQActivity;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;

/**
 * Stand-in for the support-chat SDK's entry point, which isn't served here: it keeps what the app
 * hands it (the app's keys, the visitor's name and e-mail) and opens the chat window, ChatActivity.
 */
public final class ZohoSalesIQ {
    private static Application application;
    private static String appKey;
    private static String accessKey;

    private ZohoSalesIQ() {
    }

    public static void init(Application app, String appKey, String accessKey) {
        application = app;
        ZohoSalesIQ.appKey = appKey;
        ZohoSalesIQ.accessKey = accessKey;
        MobilistenInitProvider.setApplication(app);
    }

    /** The Application given to init, or null before it. */
    public static Application getApplication() {
        return application;
    }

    /** The visitor that the chat shows to the support operator. */
    public static final class Visitor {
        static String name;
        static String email;

        private Visitor() {
        }

        public static void setName(String name) {
            Visitor.name = name;
        }

        public static void setEmail(String email) {
            Visitor.email = email;
        }

        public static String getName() {
            return name;
        }

        public static String getEmail() {
            return email;
        }
    }

    /** The chat window. */
    public static final class Chat {
        static int shown;
        /** The names of the departments the app offers the chat to; null while it offers all. */
        static ArrayList<String> depts;

        private Chat() {
        }

        /**
         * Opens the chat from the Application that init kept (nothing before init): the chat's home,
         * which lists the visitor's open conversation, when there is one, else the chat window.
         */
        public static void show() {
            shown++;
            if (application != null) {
                boolean hasConversation = ConversationStore.getOpenChat(LiveChatUtil.getAnnonID()) != null;
                Intent intent = new Intent(application, hasConversation ? SalesIQActivity.class : ChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }
        }

        /** The names of the departments the app offers the chat to, or null when it offers all. */
        public static ArrayList<String> getDepts() {
            return depts;
        }
    }

    /** The kinds of knowledge-base resources. */
    public enum ResourceType {
        Articles
    }

    /** The knowledge base: the resources the app hands the chat, which it can open. */
    public static final class KnowledgeBase {
        private static final java.util.Map<String, com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource.Data> RESOURCES =
                new java.util.concurrent.ConcurrentHashMap<>();

        private KnowledgeBase() {
        }

        /** Keeps {@code resource}, so a message naming its id can open it. */
        public static void addResource(com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource.Data resource) {
            RESOURCES.put(resource.getId(), resource);
        }

        /**
         * Opens resource {@code id} of kind {@code type} in the device's browser: {@code listener}
         * hears onSuccess, or onFailure(404) for a resource not kept or with no address.
         */
        public static void open(ResourceType type, String id,
                                com.zoho.livechat.android.modules.knowledgebase.ui.listeners.OpenResourceListener listener) {
            com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource.Data resource = id == null ? null : RESOURCES.get(id);
            if (resource == null || resource.getUrl() == null || application == null) {
                if (listener != null) listener.onFailure(404, "Resource " + id + " is not available");
                return;
            }
            Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(resource.getUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(view);
            if (listener != null) listener.onSuccess();
        }
    }
}
