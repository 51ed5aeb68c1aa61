/*
 * Reports only whether the result succeeded to an optional listener.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import results.SalesIQResult

internal suspend fun invoke(listener: ((Boolean) -> Unit)?, result: SalesIQResult<*>) {
    listener?.invoke(result.isSuccess)
}
