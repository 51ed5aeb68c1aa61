/*
 * Builds a scrollable form in code: name and e-mail fields prefilled from the stored visitor, a
 * department picker, a hidden department error, a question field and a submit button. Each submit
 * copies the inputs into the four form fields and checks them. It then stores the visitor's name
 * and e-mail, sets the department on the chat found by "chid" or "convID", and hands the chat, the
 * fields and an optional question message to the view model on the view's lifecycle scope. The
 * result comes back on the UI thread to onSubmitted, which closes the activity or shows the
 * department error.
 */
package fragments

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.common.DisplayUtil
import app.support.DepartmentHelper
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormField
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.submit
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.core.domain.entities.DepartmentNameTiebreakComparator
import com.zoho.livechat.android.modules.core.domain.entities.DepartmentOnlineComparator
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationStore
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import kotlinx.coroutines.launch
import status.AppStatus

/**
 * The pre-chat form: the visitor's name, e-mail, department and question, asked before the chat
 * (arguments "chid" and "convID") starts. Name and e-mail must be filled (and the e-mail valid); the
 * department is checked by the view model's submit, which starts nothing without one. Once the
 * conversation starts (or a message is left), the form's screen closes.
 */
class PreChatFormFragment : Fragment() {

    /**
     * The view model is created on first use, so it is only built after the fragment is attached,
     * and it is scoped to this fragment.
     */
    private val viewModel: PreChatFormViewModel by lazy { ViewModelProvider(this)[PreChatFormViewModel::class.java] }

    /**
     * Every form field is built with this same pair of statuses.
     */
    private val statuses = setOf(AppStatus.Online, AppStatus.Offline)
    private lateinit var nameField: PreChatFormField<String>
    private lateinit var emailField: PreChatFormField<String>
    private lateinit var departmentField: PreChatFormField<Channel.Department>
    private lateinit var questionField: PreChatFormField<String>

    private lateinit var nameInput: EditText
    private lateinit var emailInput: EditText
    private lateinit var questionInput: EditText
    private lateinit var departmentPicker: Spinner
    private lateinit var departmentError: TextView

    /** The departments offered, online ones first, each group by name; the picker's row 0 is "none". */
    private var departments: List<Channel.Department> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        nameField = PreChatFormField("name", getString(R.string.siq_h13_form_name), true, statuses)
        emailField = PreChatFormField("email", getString(R.string.siq_h13_form_email), true, statuses)
        departmentField = PreChatFormField("department", getString(R.string.siq_h13_form_department), true, statuses)
        questionField = PreChatFormField("question", getString(R.string.siq_h13_form_question), false, statuses)

        // A stored visitor name or e-mail prefills its field, and null leaves the field empty so
        // its hint shows.
        nameInput = input(nameField).apply { ZohoSalesIQ.Visitor.getName()?.let(::setText) }
        emailInput = input(emailField).apply {
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            ZohoSalesIQ.Visitor.getEmail()?.let(::setText)
        }
        questionInput = input(questionField)
        departments = DepartmentHelper.getAvailableDepartments(true, null, arguments?.getString("convID"))
            .filterNotNull()
            .sortedWith(DepartmentNameTiebreakComparator(DepartmentOnlineComparator()))
        departmentPicker = Spinner(context).apply {
            tag = departmentField.key
            // Row 0 is the department label, so row n stands for departments[n - 1].
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                listOf(departmentField.label) + departments.map { it.name })
        }
        departmentError = TextView(context).apply {
            tag = "department_error"
            setText(R.string.chat_department_missing)
            setTextColor(android.graphics.Color.RED)
            visibility = View.GONE
        }
        val submitButton = Button(context).apply {
            tag = "submit"
            setText(R.string.siq_h13_form_submit)
            setOnClickListener { submitForm() }
        }
        val padding = DisplayUtil.dpToPx(16f)
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(nameInput)
            addView(emailInput)
            addView(departmentPicker)
            addView(departmentError)
            addView(questionInput)
            addView(submitButton)
        }
        return ScrollView(context).apply { addView(form) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(R.string.siq_h13_form_title)
    }

    private fun input(field: PreChatFormField<String>): EditText = EditText(requireContext()).apply {
        tag = field.key
        hint = field.label
    }

    /**
     * Refuses the form while a mandatory field is empty or the e-mail isn't one; otherwise keeps the
     * visitor's name and e-mail and submits the chat with the chosen department and the question.
     */
    private fun submitForm() {
        // Hidden first so that a department error from an earlier refused submit doesn't stay on
        // screen.
        departmentError.visibility = View.GONE
        nameField.value = nameInput.text.toString().trim()
        emailField.value = emailInput.text.toString().trim()
        questionField.value = questionInput.text.toString().trim()
        // Row 0 gives index -1 and no selection (position -1) gives -2, and getOrNull turns both
        // into null; row 3 gives departments[2].
        departmentField.value = departments.getOrNull(departmentPicker.selectedItemPosition - 1)
        var valid = true
        // Every field is checked before returning, so all failing inputs show their errors at
        // once; the department is not among them and is left to the view model.
        for ((field, view) in listOf(nameField to nameInput, emailField to emailInput, questionField to questionInput)) {
            if (!field.isValid()) {
                view.error = getString(R.string.siq_h13_form_required)
                valid = false
            }
        }
        val email = emailField.value
        if (!email.isNullOrEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.error = getString(R.string.siq_h13_form_invalid_email)
            valid = false
        }
        if (!valid) return

        val chid = arguments?.getString("chid")
        val convId = arguments?.getString("convID")
        // The chat is looked up by chid first, then by convID; if neither finds it, the submit
        // ends silently without setting any visitor data.
        val chat = ConversationStore.getChat(chid) ?: ConversationStore.getChatByConvID(convId) ?: return
        ZohoSalesIQ.Visitor.setName(nameField.value)
        ZohoSalesIQ.Visitor.setEmail(email)
        val department = departmentField.value
        chat.deptid = department?.id
        chat.departmentName = department?.name
        // An existing visitor id is kept, and only a missing one is filled in.
        if (chat.visitorid == null) chat.visitorid = LiveChatUtil.getAnnonID()
        val now = System.currentTimeMillis()
        // Only a non-empty question becomes a message, stamped with one time for both of its times
        // and marked Sending; otherwise null is passed on.
        val question = questionField.value?.takeIf { it.isNotEmpty() }?.let { text ->
            Message.createMessage(
                chat.convID, chat.visitorid, chat.chid, Message.Type.Question, Message.Status.Sending, now, null,
                text, now, 0L, LiveChatUtil.getAnnonID(), nameField.value
            )
        }
        val fields = listOf(nameField, emailField, departmentField, questionField)
        // Taken before the coroutine starts, so the submit doesn't need the fragment's context
        // later, when the fragment may be detached.
        val appContext = requireContext().applicationContext
        // Tied to the view's lifecycle, so destroying the view cancels the coroutine.
        viewLifecycleOwner.lifecycleScope.launch {
            // The result moves to the UI thread because onSubmitted changes views, and with no
            // activity the result is dropped.
            viewModel.submit(chat, { code -> LiveChatUtil.log("Pre-chat form: error $code") }, question, fields, appContext) { started, _ ->
                activity?.runOnUiThread { onSubmitted(started, chat) }
            }
        }
    }

    /** Closes the form once the chat started; a chat without a department shows the department's error. */
    private fun onSubmitted(started: Boolean, chat: SalesIQChat) {
        if (started) {
            // Finishing the activity closes the whole screen that holds the form, not only this
            // fragment.
            activity?.finish()
        } else if (chat.deptid == null) {
            departmentError.visibility = View.VISIBLE
        }
    }
}
