// Stand-in for the support-chat SDK's pre-chat form field, which isn't served here.
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import status.AppStatus

/**
 * A field of the form asked before a chat or call: [key] (e.g. "name", "email", "department"), its
 * [label], whether it must be filled ([isMandatory]) and the [statuses] (someone there to answer or
 * not, chat or call) whose form shows it. [value] is what the visitor gave.
 */
class PreChatFormField<T>(
    val key: String,
    val label: String,
    val isMandatory: Boolean,
    val statuses: Set<AppStatus>,
    var value: T? = null,
) {
    /** True when the visitor gave a value: for text, one that isn't blank. */
    fun isFilled(): Boolean = when (val v = value) {
        null -> false
        is CharSequence -> v.isNotBlank()
        else -> true
    }

    /** True when the field may be left as it is: filled, or not mandatory. */
    fun isValid(): Boolean = !isMandatory || isFilled()
}
