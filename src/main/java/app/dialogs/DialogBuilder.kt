package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/** The chat's alert dialogs. */
object DialogBuilder {

    /** A builder for an alert dialog in [context]'s theme. */
    @JvmStatic
    fun createBuilder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)

    /** Runs [action] when [dialog] is dismissed; nothing when there is no dialog. */
    @JvmStatic
    fun doOnDismiss(dialog: Dialog?, action: () -> Unit) {
        dialog?.setOnDismissListener { action() }
    }

    /**
     * Shows an alert dialog and returns it; null, with nothing shown, without a [context]. A button
     * is added only when its text is given; the listener runs before the dialog closes. The colors
     * tint the buttons' text, and [linkColor] makes the links of a spanned [message] clickable in that
     * color.
     */
    @JvmStatic
    fun showAlertDialog(
        context: Context?,
        title: CharSequence? = null,
        message: CharSequence? = null,
        positiveButtonText: CharSequence? = null,
        positiveButtonListener: DialogInterface.OnClickListener? = null,
        positiveButtonTextColor: Int? = null,
        negativeButtonText: CharSequence? = null,
        negativeButtonListener: DialogInterface.OnClickListener? = null,
        negativeButtonTextColor: Int? = null,
        isCancelable: Boolean = true,
        linkColor: Int? = null,
        cancelListener: DialogInterface.OnCancelListener? = null,
        dismissListener: DialogInterface.OnDismissListener? = null,
    ): AlertDialog? {
        context ?: return null
        val builder = createBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(isCancelable)
        if (positiveButtonText != null) builder.setPositiveButton(positiveButtonText, positiveButtonListener)
        if (negativeButtonText != null) builder.setNegativeButton(negativeButtonText, negativeButtonListener)
        cancelListener?.let(builder::setOnCancelListener)
        dismissListener?.let(builder::setOnDismissListener)
        val dialog = builder.show()
        positiveButtonTextColor?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it) }
        negativeButtonTextColor?.let { dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(it) }
        if (linkColor != null) {
            dialog.findViewById<TextView>(android.R.id.message)?.apply {
                movementMethod = LinkMovementMethod.getInstance()
                setLinkTextColor(linkColor)
            }
        }
        return dialog
    }

    /** The same as [createBuilder]. */
    @JvmStatic
    fun builderFor(context: Context): AlertDialog.Builder = createBuilder(context)

    /**
     * The same as [showAlertDialog], with the button names of its callers: positiveButton, positiveButtonAction,
     * negativeButtonAction.
     */
    @JvmStatic
    fun showAlertDialog(
        context: Context?,
        title: CharSequence? = null,
        positiveButton: CharSequence?,
        positiveButtonAction: DialogInterface.OnClickListener? = null,
        negativeButtonText: CharSequence? = null,
        negativeButtonAction: DialogInterface.OnClickListener? = null,
    ): AlertDialog? = showAlertDialog(
        context, title,
        positiveButtonText = positiveButton,
        positiveButtonListener = positiveButtonAction,
        negativeButtonText = negativeButtonText,
        negativeButtonListener = negativeButtonAction,
    )

    /**
     * The same as [showAlertDialog], with the parameter names of its callers; [negativeButtonText] and
     * [onCancelListener] are the same as [negativeButton] and [cancelListener].
     */
    @JvmStatic
    fun showDialog(
        context: Context?,
        title: CharSequence?,
        message: CharSequence?,
        positiveButton: CharSequence?,
        positiveClickListener: DialogInterface.OnClickListener?,
        negativeButton: CharSequence? = null,
        negativeClickListener: DialogInterface.OnClickListener? = null,
        negativeTextColor: Int? = null,
        positiveButtonColor: Int? = null,
        cancelListener: DialogInterface.OnCancelListener? = null,
        negativeButtonText: CharSequence? = negativeButton,
        onCancelListener: DialogInterface.OnCancelListener? = cancelListener,
    ): AlertDialog? = showAlertDialog(
        context, title, message,
        positiveButtonText = positiveButton,
        positiveButtonListener = positiveClickListener,
        positiveButtonTextColor = positiveButtonColor,
        negativeButtonText = negativeButtonText,
        negativeButtonListener = negativeClickListener,
        negativeButtonTextColor = negativeTextColor,
        cancelListener = onCancelListener,
    )

    /** The same as [showAlertDialog], with the parameter names of its callers. */
    @JvmStatic
    fun createAlertDialog(
        context: Context?,
        title: CharSequence?,
        message: CharSequence?,
        positiveText: CharSequence?,
        positiveListener: DialogInterface.OnClickListener?,
        positiveColor: Int? = null,
        negativeText: CharSequence? = null,
        negativeListener: DialogInterface.OnClickListener? = null,
        isCancelable: Boolean = true,
    ): AlertDialog? = showAlertDialog(
        context, title, message,
        positiveButtonText = positiveText,
        positiveButtonListener = positiveListener,
        positiveButtonTextColor = positiveColor,
        negativeButtonText = negativeText,
        negativeButtonListener = negativeListener,
        isCancelable = isCancelable,
    )

    /**
     * The same as [showAlertDialog], with the parameter names of its callers; the positive button reads
     * "OK" (android.R.string.ok).
     */
    @JvmStatic
    fun show(
        context: Context?,
        title: CharSequence?,
        message: CharSequence?,
        positiveListener: DialogInterface.OnClickListener?,
        dismissListener: DialogInterface.OnDismissListener? = null,
        negativeText: CharSequence? = null,
        negativeListener: DialogInterface.OnClickListener? = null,
    ): AlertDialog? = showAlertDialog(
        context, title, message,
        positiveButtonText = context?.getString(android.R.string.ok),
        positiveButtonListener = positiveListener,
        negativeButtonText = negativeText,
        negativeButtonListener = negativeListener,
        dismissListener = dismissListener,
    )

    /** The same as [showAlertDialog], with the parameter names of its callers. */
    @JvmStatic
    fun showAlert(
        context: Context?,
        title: CharSequence?,
        message: CharSequence?,
        positiveText: CharSequence?,
        onPositiveListener: DialogInterface.OnClickListener?,
        negativeText: CharSequence? = null,
        linkColor: Int? = null,
        onNegativeListener: DialogInterface.OnClickListener? = null,
        onDismissListener: DialogInterface.OnDismissListener? = null,
    ): AlertDialog? = showAlertDialog(
        context, title, message,
        positiveButtonText = positiveText,
        positiveButtonListener = onPositiveListener,
        negativeButtonText = negativeText,
        negativeButtonListener = onNegativeListener,
        linkColor = linkColor,
        dismissListener = onDismissListener,
    )
}
