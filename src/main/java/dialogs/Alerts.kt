/*
 * Builds and shows a simple AppCompat alert. JvmName makes Java call it as Alerts.showAlert, and
 * Java callers must pass every argument, since no overloads are generated for the defaults.
 */
@file:JvmName("Alerts")

package dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog

/**
 * Shows an alert with [message], an action button and, when [negativeActionCaption] is given, a
 * button that only closes it. [actionColor] colours the action button's text. Returns the shown
 * dialog, or null without a context.
 */
fun showAlert(
    context: Context?,
    message: CharSequence,
    actionCaption: String,
    actionCallback: DialogInterface.OnClickListener,
    @ColorInt actionColor: Int? = null,
    negativeActionCaption: String? = null,
): AlertDialog? {
    context ?: return null
    val builder = AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(actionCaption, actionCallback)
    if (negativeActionCaption != null) {
        // The listener is handed the dialog itself, so this button only closes it and does nothing
        // else.
        builder.setNegativeButton(negativeActionCaption) { dialog, _ -> dialog.dismiss() }
    }
    val dialog = builder.show()
    // getButton returns a button only after show, which is why the colour is set after it; a null
    // colour keeps the theme's.
    actionColor?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it) }
    return dialog
}
