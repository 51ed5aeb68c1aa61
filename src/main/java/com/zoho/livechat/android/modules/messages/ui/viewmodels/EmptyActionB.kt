/*
 * A no-op lambda for any parameter expecting a () -> Unit.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

private val EmptyActionB: () -> Unit = {}
