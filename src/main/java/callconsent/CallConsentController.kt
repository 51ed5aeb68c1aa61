package callconsent

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.common.DisplayUtil
import app.dialogs.DialogBuilder
import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.LiveChatUtil

/** The visitor's consent to calls in the chat, kept with the visitor it was given for. */
object CallConsentController {
    private const val KEY_CONSENTED_VISITOR = "call_consent_visitor_id"

    /**
     * Asks the visitor in [activity] whether calls are allowed; [onResult] hears the answer (true:
     * allowed, and the consent is kept for this visitor). Returns the dialog shown.
     */
    @JvmStatic
    fun requestConsent(activity: Activity, onResult: (Boolean) -> Unit): AlertDialog? =
        DialogBuilder.showAlertDialog(
            context = activity,
            message = activity.getString(R.string.I0),
            positiveButtonText = activity.getString(R.string.V),
            positiveButtonListener = { _, _ ->
                DisplayUtil.getPreferences()?.edit()?.putString(KEY_CONSENTED_VISITOR, LiveChatUtil.getAnnonID())?.apply()
                onResult(true)
            },
            negativeButtonText = activity.getString(R.string.W),
            negativeButtonListener = { _, _ -> onResult(false) },
        )

    /** True once a visitor has allowed calls. */
    @JvmStatic
    fun isConsentGiven(): Boolean = getConsentedVisitorId() != null

    /** The visitor who allowed calls; null while no one has. */
    @JvmStatic
    fun getConsentedVisitorId(): String? = DisplayUtil.getPreferences()?.getString(KEY_CONSENTED_VISITOR, null)
}
