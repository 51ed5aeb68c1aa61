/*
 * Applies the open-chats flag to a SalesIQActivity: it first records the flag on the activity,
 * then swaps which views are shown.
 */
package com.zoho.livechat.android.modules.common.ui.activities

import extensions.gone
import extensions.visible

internal class OpenChatsVisibilityHandler(private val activity: SalesIQActivity) : (Boolean) -> Unit {

    override fun invoke(openChatsVisible: Boolean) {
        activity.updateOpenChatsVisible(openChatsVisible)
        // True hides the fab and shows the chat container and footer; false inverts all three.
        if (openChatsVisible) {
            activity.binding.fab.gone()
            activity.chatContainer.visible()
            activity.binding.footer.visible()
        } else {
            activity.binding.fab.visible()
            activity.chatContainer.gone()
            activity.binding.footer.gone()
        }
    }
}
