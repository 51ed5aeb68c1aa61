// Stand-in for the support-chat SDK's older entry point, which isn't served here: the application
// the chat runs in, the visitor's details and the unread-message badge.
package com.zoho.livechat.android;

import android.app.Application;
import android.content.Context;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.salesiqembed.ZohoSalesIQ;

/**
 * The chat's application, visitor and badge.
 */
public final class ZohoLiveChat {
    private ZohoLiveChat() {
    }

    /** The application the chat was initialised with (ZohoSalesIQ.init), or null before it. */
    public static ApplicationManager getApplicationManager() {
        Application app = MobilistenInitProvider.getApplication();
        return app != null ? new ApplicationManager(app) : null;
    }

    /** The application the chat runs in. */
    public static final class ApplicationManager {
        private final Application application;

        ApplicationManager(Application application) {
            this.application = application;
        }

        public Application getApplication() {
            return application;
        }

        /** The application's context. */
        public Context getContext() {
            return application;
        }
    }

    /** What the visitor told the chat about themselves. */
    public static final class Visitor {
        private static String contactNumber;

        private Visitor() {
        }

        /** The visitor's e-mail address (ZohoSalesIQ.Visitor.setEmail), or null. */
        public static String getEmail() {
            return ZohoSalesIQ.Visitor.getEmail();
        }

        /** Keeps the visitor's e-mail address. */
        public static void setEmail(String email) {
            ZohoSalesIQ.Visitor.setEmail(email);
        }

        /** Keeps the visitor's phone number. */
        public static void setContactNumber(String number) {
            contactNumber = number;
        }

        /** The question the app opens a chat with; the app sets none. */
        public static String getQuestion() {
            return null;
        }
    }

    /** The unread-message badge. */
    public static final class Notification {
        private Notification() {
        }

        /** The number of unread messages over all the visitor's chats. */
        public static int getBadgeCount() {
            int count = 0;
            for (SalesIQChat chat : ConversationStore.getChats()) {
                count += chat.getUnreadCount();
            }
            return count;
        }
    }

    /**
     * The client actions of display cards that the app carries out: their names and the handler a
     * tapped one is handed to. A card shows only the client actions named here.
     */
    public static final class CustomActions {
        private static final java.util.List<String> actionNames = new java.util.concurrent.CopyOnWriteArrayList<>();
        private static com.zoho.livechat.android.listeners.SalesIQCustomActionHandler actionListener;

        private CustomActions() {
        }

        /** The names of the client actions the app carries out. */
        public static java.util.List<String> getActionNames() {
            return actionNames;
        }

        /** The handler of the tapped client actions, or null. */
        public static com.zoho.livechat.android.listeners.SalesIQCustomActionHandler getActionListener() {
            return actionListener;
        }
    }

    /** The same client actions, as the element-list display card asks for them. */
    public static final class CustomActionRegistry {
        private CustomActionRegistry() {
        }

        public static java.util.List<String> getClientActionNames() {
            return CustomActions.getActionNames();
        }

        public static com.zoho.livechat.android.listeners.SalesIQCustomActionHandler getCustomActionHandler() {
            return CustomActions.getActionListener();
        }
    }
}
