/*
 * Builds the form's views in code: a vertical layout with an e-mail field, prefilled from the
 * stored visitor address, and a send button. The button trims the field and hands it to submit.
 * submit checks the address, stores it with ZohoLiveChat.Visitor, posts the result bundle on the
 * parent fragment manager and pops the back stack.
 */
package forms

import android.os.Bundle
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.common.DisplayUtil
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat

/**
 * The chat's inline form, shown over the chat: asks the visitor's e-mail address, keeps it as the
 * visitor's, then closes and reports [RESULT_KEY] with the chat's "chid" and the "email" to the
 * fragment that listens for it. Arguments: "chid", the chat the form belongs to.
 */
class InlineFormFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 16 dp in pixels, used on all four sides of the layout.
        val padding = DisplayUtil.dpToPx(16f)
        val email = EditText(context).apply {
            setHint(R.string.C0)
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            // Prefilled only when an address is stored.
            ZohoLiveChat.Visitor.getEmail()?.let(::setText)
        }
        val send = Button(context).apply {
            setText(R.string.E0)
            setOnClickListener { submit(email.text.toString().trim()) }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            // Opaque and clickable, so the chat underneath neither shows through nor takes touches.
            val background = TypedValue()
            // resolveAttribute reports whether the theme has the attribute; without it, the
            // background stays unset.
            if (context.theme.resolveAttribute(android.R.attr.colorBackground, background, true)) {
                setBackgroundColor(background.data)
            }
            // A clickable layout consumes taps on its empty areas.
            isClickable = true
            addView(email, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(send, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /** Keeps a valid [email] as the visitor's, reports it and closes the form; a toast asks again for an invalid one. */
    private fun submit(email: String) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(requireContext(), R.string.liveChatSdkInvalidEmail, Toast.LENGTH_SHORT).show()
            return
        }
        ZohoLiveChat.Visitor.setEmail(email)
        val result = Bundle().apply {
            // Null when the form was opened without arguments.
            putString("chid", arguments?.getString("chid"))
            putString("email", email)
        }
        // The result is posted before the pop, and the parent's listener for RESULT_KEY receives
        // it.
        parentFragmentManager.setFragmentResult(RESULT_KEY, result)
        // Closes the form only if it was added to the back stack.
        parentFragmentManager.popBackStack()
    }

    companion object {
        /** The fragment-result key under which the form reports; the chat listens for it. */
        const val RESULT_KEY = "chat_fragment_result_listener"
    }
}
