/*
 * A callable action that hides the soft keyboard for the given text field and then dismisses the
 * dialog.
 */
package app.chat.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.utils.LiveChatUtil

class DismissKeyboardAction(
    private val text: EditText,
    private val dialog: AlertDialog
) : () -> Unit {
    fun hideKeyboardAndDismiss() {
        LiveChatUtil.hideKeyboard(text)
        dialog.dismiss()
    }

    override fun invoke() {
        hideKeyboardAndDismiss()
    }
}
