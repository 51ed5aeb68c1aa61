package app.chat.ui

import android.content.DialogInterface
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine that displays a confirmation dialog when the selected file exceeds the maximum allowed size.
 *
 * @param chatFragment The [ChatFragment] showing the dialog.
 */
internal class ShowFileTooLargeCoroutine(private val chatFragment: ChatFragment) {

    /**
     * Executes showing the "file too large" dialog.
     *
     * @param scope The coroutine scope it runs in.
     */
    fun runOn(scope: CoroutineScope) {
        // The listener both dismisses and resets attachment state, so any click ends the pending
        // attachment.
        chatFragment.showConfirm(
            false,
            onClickListener = DialogInterface.OnClickListener { di, _ ->
                onDismissClicked(chatFragment, di)
            }
        )
    }

    /**
     * Closes the dialog and resets the attachment state.
     *
     * @param chatFragment The [ChatFragment] owning this dialog.
     * @param dialogInterface The dialog being dismissed.
     */
    private fun onDismissClicked(chatFragment: ChatFragment, dialogInterface: DialogInterface?)
    {
        // A null dialog skips the dismiss, but the attachment state is still cleared.
        dialogInterface?.dismiss()
        chatFragment.clearAttachmentState()
    }
}
