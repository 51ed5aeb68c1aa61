/*
 * Builds a bottom-aligned card in code from the input card read out of the "data" argument: a
 * label, a text field, a hidden error line and a submit button. The submit click trims the text
 * and refuses it when it is empty or when the display card's validation fails. Otherwise it
 * reports the text to the listener and pops the fragment. The listener must be set before the
 * click, because a null listener drops the answer while the fragment still closes.
 */
package fragments

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import api.ApiHelper
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The input of an input card, over the chat: the card's meta (JSON, argument "data") names what it
 * asks for. What the visitor submits goes to the [OnInputSubmitListener], and the fragment closes.
 */
class InputCardFragment : Fragment() {

    /** Hears the visitor's answer: [text] to show, the card's field [name], the [value] sent, and whether it is [hidden] (a password). */
    fun interface OnInputSubmitListener {
        fun onSubmit(text: String?, name: String?, value: String?, hidden: Boolean)
    }

    private var listener: OnInputSubmitListener? = null

    fun setOnInputSubmitListener(listener: OnInputSubmitListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // Meta and card are null when there is no "data" argument, and every later use allows for
        // that, so the result is an unlabelled, unmasked, empty field.
        val meta = arguments?.getString("data")?.let { ApiHelper.gson.fromJson(it, Message.Meta::class.java) }
        val card = meta?.inputCard
        val hidden = card?.type == Message.Type.WidgetInputPassword
        val padding = (16 * resources.displayMetrics.density).toInt()
        val label = TextView(context).apply { text = card?.label ?: card?.placeholder }
        val field = EditText(context).apply {
            hint = card?.placeholder
            setText(card?.value)
            // Adding the password variation to the text class masks what is typed; otherwise the
            // or adds nothing.
            inputType = InputType.TYPE_CLASS_TEXT or if (hidden) InputType.TYPE_TEXT_VARIATION_PASSWORD else 0
        }
        val error = TextView(context).apply { visibility = View.GONE }
        val submit = Button(context).apply {
            setText(R.string.siq_input_submit)
            setOnClickListener {
                val text = field.text.toString().trim()
                val validation = meta?.displayCard?.validation
                // Empty text is refused even without validation, and with no display card any
                // non-empty text passes.
                if (text.isEmpty() || validation?.validate(text) == false) {
                    error.text = validation?.error ?: card?.error?.firstOrNull()
                    // With no message from either source the line stays hidden, so the refusal is
                    // silent.
                    error.visibility = if (error.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                    return@setOnClickListener
                }
                listener?.onSubmit(text, meta?.fieldName, text, hidden)
                parentFragmentManager.popBackStack()
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.BOTTOM
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(0xFFFFFFFF.toInt())
            // A clickable root consumes touches, so taps on its empty area don't reach views
            // behind it.
            isClickable = true
            listOf(label, field, error, submit).forEach { addView(it) }
        }
    }
}
