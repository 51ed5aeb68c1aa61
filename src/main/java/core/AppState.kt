/*
 * Answers whether the support chat is set up, and exposes its application context and
 * pending-state reset.
 */
package core

import actions.ChatActions
import android.content.Context
import com.zoho.salesiqembed.ZohoSalesIQ

/** The state of the support chat in the app. */
class AppState private constructor() {

    /** True once the app has set the support chat up (ZohoSalesIQ.init). */
    fun isEnabled(): Boolean = ZohoSalesIQ.getApplication() != null

    /**
     * One eager instance; the private constructor keeps it the only one.
     */
    companion object {
        @JvmStatic
        val instance: AppState = AppState()

        /** The same as [ChatActions.clearPending]. */
        @JvmStatic
        fun resetPendingState() = ChatActions.clearPending()

        /** The same as ZohoSalesIQ.getApplication(): the app, or null before the chat is set up. */
        @JvmStatic
        fun getApplicationContext(): Context? = ZohoSalesIQ.getApplication()
    }
}
