/*
 * Stores call consent as a single preference: the visitor id saved under KEY_CONSENTED_VISITOR,
 * whose presence means consent is given. requestConsent writes the id when the visitor accepts,
 * and onConversationEvent removes it when an event names a different visitor. isConsentGiven,
 * checkCallAvailability and requestConfirmation read it. There is no in-memory state, and with no
 * preferences available, nothing is stored and consent reads as not given.
 */
package callconsent

import android.app.Activity
import android.content.Context
import calls.CallFeature
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.utils.MobilistenUtil
import uiresults.SalesIQError
import androidx.appcompat.app.AlertDialog
import app.common.DisplayUtil
import app.dialogs.DialogBuilder
import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.LiveChatUtil
import events.ConversationEventData
import events.ConversationEventInfo

/** The visitor's consent to calls in the chat, kept with the visitor it was given for. */
object CallConsentController {
    /**
     * The value is the visitor id current when consent was given.
     */
    private const val KEY_CONSENTED_VISITOR = "call_consent_visitor_id"

    /**
     * Asks the visitor in [activity] whether calls are allowed; [onResult] hears the answer (true:
     * allowed, and the consent is kept for this visitor). Returns the dialog shown.
     */
    @JvmStatic
    fun requestConsent(activity: Activity, onResult: (Boolean) -> Unit): AlertDialog? =
        DialogBuilder.showAlertDialog(
            context = activity,
            message = activity.getString(R.string.call_consent_question),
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

    /**
     * Sees each conversation event before the app does: consent holds only for the visitor who gave
     * it, so a conversation of another visitor ([eventInfo]'s) forgets the consent kept.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun onConversationEvent(eventData: ConversationEventData?, eventInfo: ConversationEventInfo?) {
        // Events without a visitor id leave the consent as it is.
        val visitorId = eventInfo?.visitorid ?: return
        // Nothing stored means nothing to clear.
        val consented = getConsentedVisitorId() ?: return
        // The same visitor keeps consent; any other visitor id removes it, so the next call asks
        // again.
        if (consented != visitorId) {
            DisplayUtil.getPreferences()?.edit()?.remove(KEY_CONSENTED_VISITOR)?.apply()
        }
    }

    /**
     * Whether a call can be started in [chat] now: it needs the call service ([CallFeature]) and a
     * visitor; [checkConsent] also needs the visitor's consent. The failure carries
     * [SalesIQError.CALL_UNAVAILABLE].
     */
    @JvmStatic
    fun checkCallAvailability(context: Context, chat: SalesIQChat, checkConsent: Boolean): SalesIQResult<Unit> =
        if (CallFeature.isAvailable() && chat.visitorid != null && (!checkConsent || isConsentGiven())) {
            // All three must hold, and checkConsent false skips only the consent check.
            SalesIQResult.success(Unit)
        } else {
            SalesIQResult.failure(SalesIQError.CALL_UNAVAILABLE)
        }

    /** Readies a call in [chat]; fails with [SalesIQError.CALL_FAILED] when it can't be made. */
    @JvmStatic
    fun prepareCall(context: Context, chat: SalesIQChat, checkConsent: Boolean): SalesIQResult<Unit> {
        val availability = checkCallAvailability(context, chat, checkConsent)
        // Any availability failure is reported as CALL_FAILED instead of CALL_UNAVAILABLE.
        return if (availability.isSuccess) availability else SalesIQResult.failure(SalesIQError.CALL_FAILED)
    }

    /** Asks for consent when it isn't given yet ([context] must be an Activity to ask); [onConfirmed] hears the answer. */
    @JvmStatic
    fun requestConfirmation(context: Context, onConfirmed: (Boolean) -> Unit) {
        when {
            // Stored consent answers true without a dialog.
            isConsentGiven() -> onConfirmed(true)
            // The dialog's answer goes to onConfirmed, and an accepted dialog stores the consent.
            context is Activity -> requestConsent(context, onConfirmed)
            else -> onConfirmed(false)
        }
    }

    /** Tells the visitor [message] about a call. */
    @JvmStatic
    fun showMessage(message: String) {
        // The message is shown as a toast.
        MobilistenUtil.showToast(message)
    }
}
