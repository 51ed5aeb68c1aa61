/*
 * Supplies the ChatDatabase instance for MobilistenInitProvider's application. The !! throws
 * NullPointerException if no application is available yet.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.provider.MobilistenInitProvider
import database.ChatDatabase

private object ServiceProviderK : () -> ChatDatabase {
    override fun invoke(): ChatDatabase {
        val app = MobilistenInitProvider.application()
        return ChatDatabase.getInstance(app!!)
    }
}
