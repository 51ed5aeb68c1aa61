/*
 * A provider lambda that returns SharedService.getInstance() on each call.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import sharedservices.SharedService

private object ServiceProviderL : () -> SharedService {
    override fun invoke(): SharedService = SharedService.getInstance()
}
