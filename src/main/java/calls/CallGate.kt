/*
 * Sets the view model's isNewCallAllowed flag, which is all that ending the call attempt does
 * here.
 */
package calls

import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel

/**
 * Ends the visitor's call attempt; [allowNewCalls] false keeps new calls blocked until it is called
 * again with true.
 */
fun PreChatFormViewModel.stopCall(allowNewCalls: Boolean) {
    isNewCallAllowed = allowNewCalls
}
