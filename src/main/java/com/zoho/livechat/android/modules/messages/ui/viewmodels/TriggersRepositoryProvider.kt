/*
 * Creates the triggers repository once, on first access, from the application context; a null
 * context throws.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

internal val triggersRepository by lazy { TriggersRepository.getInstance(MobilistenInitProvider.getApplicationContext()!!) }
