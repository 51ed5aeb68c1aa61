/*
 * Supplies the ApplicationScopedService instance for MobilistenInitProvider's application; the !!
 * throws NullPointerException when no application is available yet.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import appservices.ApplicationScopedService
import com.zoho.livechat.android.provider.MobilistenInitProvider

private object ApplicationServiceProviderH : () -> ApplicationScopedService {
    override fun invoke(): ApplicationScopedService {
        val app = MobilistenInitProvider.application()
        return ApplicationScopedService.getInstance(app!!)
    }
}
