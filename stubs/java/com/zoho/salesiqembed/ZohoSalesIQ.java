package com.zoho.salesiqembed;

import android.app.Application;

/**
 * Stand-in for the support-chat SDK's entry point, which isn't served here: it keeps what the app
 * hands it (the app's keys, the visitor's name and e-mail) and whether the chat was asked for.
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
    }

    /** The chat window. */
    public static final class Chat {
        static int shown;

        private Chat() {
        }

        /** Asks for the chat window. */
        public static void show() {
            shown++;
        }
    }
}
