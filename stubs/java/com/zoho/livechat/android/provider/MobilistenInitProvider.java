/*
 * Stand-in for the support-chat SDK, which isn't served: holds the Application that
 * ZohoSalesIQ.init was given.
 */
package com.zoho.livechat.android.provider;

import android.app.Application;
import android.content.Context;

/** Holds the app's Application for the chat's code that runs without a screen. */
public final class MobilistenInitProvider {
    private static Application application;

    private MobilistenInitProvider() {
    }

    /** Kept by ZohoSalesIQ.init. */
    public static void setApplication(Application app) {
        application = app;
    }

    /** The Application given to ZohoSalesIQ.init, or null before it. */
    public static Application getApplication() {
        return application;
    }

    /** Same as {@link #getApplication()}. */
    public static Application application() {
        return getApplication();
    }

    /** The application's Context, or null before ZohoSalesIQ.init. */
    public static Context getApplicationContext() {
        return application == null ? null : application.getApplicationContext();
    }
}
