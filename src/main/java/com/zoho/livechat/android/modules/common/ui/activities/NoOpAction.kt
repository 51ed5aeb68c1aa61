/*
 * A callback that does nothing when invoked and returns Unit at once.
 */
package com.zoho.livechat.android.modules.common.ui.activities

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
