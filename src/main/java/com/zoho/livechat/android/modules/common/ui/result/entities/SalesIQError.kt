package com.zoho.livechat.android.modules.common.ui.result.entities

/** The errors the chat reports to the app's callbacks: the same as uiresults.SalesIQError. */
typealias SalesIQError = uiresults.SalesIQError
