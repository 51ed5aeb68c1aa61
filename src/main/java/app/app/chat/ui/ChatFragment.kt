package app.chat.ui

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import channels.ChannelStore
import com.zoho.livechat.android.R
import com.zoho.livechat.android.j_2
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.utils.LiveChatUtil
import config.DeviceConfig
import config.TimeProvider
import conversations.ConversationRepository
import dialogs.DialogHelper
import events.ConversationEvent
import events.ConversationEventType
import extensions.hide
import extensions.isNotNullAndEmpty
import extensions.orFalse
import forms.FormsUtil
import kotlinx.coroutines.launch
import listeners.ChatInputListener
import listeners.ChatTimerListener
import listeners.DepartmentListener
import listeners.MessageActionListener
import listeners.MessageItemListener
import messaging.MessageFactory
import modules.ModuleType
import preferences.PreferenceKey
import results.handleResult
import storage.PreferenceStore
import utils.DepartmentsUtil
import utils.ResourceUtil
import viewholders.ChatViewHolder

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher,
    ChatInputListener, MessageItemListener, View.OnTouchListener, DepartmentListener, ChatTimerListener,
    MessageActionListener {
    private var chatId: String? = null
    private var acknowledgementKey: String? = null
    private var latestMessage: Message? = null
    private var isLoading = false
    private var isFirstLoad = false
    private var isScrollPending = false
    private lateinit var chatViewHolder: ChatViewHolder
    private var salesIQChat: SalesIQChat? = null
    private var overlayView: View? = null
    private var keyboardVisible: Boolean? = null
    private val resultLauncher: e.c_2<*>
    private val lazyValue: Lazy<*>

    private inner class ViewStateHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    class MessageScrollData(
        private val message: Message,
        private val position: Int
    ) {
        fun getMessage(): Message {
            return message
        }

        fun getPosition(): Int {
            return position
        }
    }

    // Keeps the most recent scroll positions, dropping the oldest once full
    private class MessageScrollHistory {

        private val history = lazy { ArrayList<MessageScrollData>() }

        private fun getHistory(): ArrayList<MessageScrollData> = history.value

        private fun getMaxSize(): Int {
            return 3
        }

        fun push(messageScrollData: MessageScrollData) {
            // At capacity (3 entries) the oldest entry at index 0 is dropped first, so the list
            // never holds more than 3. A fourth push removes the first of the three.
            if (getHistory().size >= getMaxSize()) {
                getHistory().removeAt(0)
            }
            getHistory().add(messageScrollData)
        }

        /**
         * Returns the most recently pushed entry, or null when the history is empty.
         */
        fun pop(): MessageScrollData? {
            return if (getHistory().isNotEmpty()) {
                getHistory().removeAt(getHistory().size - 1)
            } else {
                null
            }
        }

        fun clear() {
            getHistory().clear()
        }
    }

    private fun onLayoutAnimationUpdate(
        layoutChat: ConstraintLayout,
        animatedValue: Int,
        oldHeight: Int,
        holder: ChatViewHolder,
        animation: ValueAnimator
    ) {
        val intValue = animation.animatedValue as Int
        val layoutParams = layoutChat.layoutParams
        layoutParams.height = intValue
        layoutChat.layoutParams = layoutParams
        // The bottom is scrolled to on every frame while the target value is 0, so the list stays
        // pinned while the layout height changes.
        if (animatedValue == 0) {
            scrollToBottom()
        }
        if (getBottomMargin() == 0.0f && oldHeight != layoutChat.measuredHeight) {
            setChatHeightPercent(0.1f)
            holder.inputOptionsLayout.hide()
        }
    }

    // Config 1 means the visitor has to accept the chat consent before the chat starts
    private fun showConsentDialog(chat: SalesIQChat?, config: Int) {
        val preferences = DeviceConfig.getPreferences()
        val consentGiven = preferences?.getBoolean("chat_gdpr_consent", false)
        // If preferences are unavailable, consentGiven is null rather than false, so no dialog is
        // shown and the chat proceeds as if consent were given.
        if (config == 1 && consentGiven == false) {
            val consentText = SpannableString(getString(R.string.U))
            val policyLabel = getString(R.string.i0)
            val chatConsentPolicyUrl = LiveChatUtil.getChatConsentPolicyUrl()
            val dialogMessage: SpannableString
            if (!TextUtils.isEmpty(chatConsentPolicyUrl)) {
                dialogMessage = SpannableString("$consentText $policyLabel")
                dialogMessage.setSpan(
                    ConsentPolicySpan(chatConsentPolicyUrl),
                    consentText.length + 1,
                    dialogMessage.length,
                    33
                )
                dialogMessage.setSpan(
                    ForegroundColorSpan(ResourceUtil.getAccentColor(Z())),
                    consentText.length + 1,
                    dialogMessage.length,
                    18
                )
            } else {
                dialogMessage = consentText
            }
            DialogHelper.showAlertDialog(
                context,
                getString(R.string.Z),
                dialogMessage,
                getString(R.string.V),
                { _, _ -> onChatConsentAccepted(chat) },
                negativeButtonText = getString(R.string.W),
                negativeButtonListener = { dialog, which -> onConsentDismissed(chat, dialog, which) },
                negativeButtonTextColor = ResourceUtil.getColorAttribute(context, j_2.w1)
            )
            // When the dialog is shown, the chat continues only from its buttons, so the direct
            // call below must not run as well.
            return
        }
        onChatConsentAccepted(chat)
    }

    private fun startFormFlow(isTriggered: Boolean) {
        chatViewHolder.msgEditText.setText("")
        val formMessage = getChatViewModel().currentFormMessage
        // Stamped one past the current time so this form message orders after a message created at
        // the current time, such as the question added just before in sendQuestionMessage.
        val messageTime = TimeProvider.currentTime() + 1L
        val context = context
        val meta = if (context != null) {
            formMessage?.meta?.let { Form.Message.a(it, context, salesIQChat?.convID) }
        } else {
            null
        }
        val updatedMeta = meta?.copy(isFormMessage = true)
        // Both convID and chid are read with !!, so this flow throws if salesIQChat is null.
        val convID = salesIQChat!!.convID
        val visitorId = salesIQChat?.visitorid
        val chid = salesIQChat!!.chid
        val newMessage = Message.b(
            convID, visitorId, chid, Message.g_2.Text, Message.f_2.Sent, messageTime, "",
            formMessage?.text, messageTime, messageTime, null, null, updatedMeta, formMessage?.stringResourceId
        )
        val isAllFormMessagesReceived = if (!isTriggered) {
            getChatViewModel().isAllFormMessagesReceived(salesIQChat?.deptid)
        } else {
            getChatViewModel().isAllFormMessagesReceivedForTrigger(salesIQChat?.deptid)
        }
        if (isAllFormMessagesReceived) {
            showChatForm(salesIQChat, if (formMessage != null) newMessage else null, formMessage != null)
        } else {
            if (formMessage != null) {
                // A chat in status 7 does not set the form context here. The inline-form branch
                // below always sets it.
                if (salesIQChat?.status != 7) {
                    LiveChatUtil.setFormContextStarted()
                }
                if (salesIQChat != null) {
                    getChatViewModel().addFormMessageAsync(
                        salesIQChat!!,
                        formMessage,
                        findFirstVisiblePosition() == 0
                    ) {
                        getChatViewModel().loadDraftIntoConversationAsync()
                        val key = PreferenceKey.OngoingConversationContextRequestedMessages
                        val requestedTypes = (PreferenceStore.getValue(key, null) as? HashSet<String?>) ?: HashSet()
                        requestedTypes.add(
                            formMessage.meta?.inputCard?.type?.let { Form.Message.Meta.InputCard.a_2.a(it) }
                        )
                        // Merges this input card's type into the stored set of requested types
                        // rather than replacing the set. If nothing is stored yet, it starts from
                        // an empty set.
                        PreferenceStore.putValue(key, requestedTypes).handleResult()
                    }
                }
            } else {
                LiveChatUtil.setFormContextStarted()
                if (salesIQChat != null) {
                    getChatViewModel().addInlineFormMessageAsync(salesIQChat!!)
                }
            }
            val channel = ChannelStore.getChannel()
            if (channel?.formType != Form.Type.Conversation) {
                lifecycleScope.launch {
                    val currentChatId = chatId
                    if (currentChatId != null) {
                        ConversationRepository.sendConversationEvent(
                            currentChatId,
                            ConversationEvent.from(ConversationEventType.ChatStarted)
                        )
                    }
                }
            }
        }
        // Cleared so that a later form flow does not see this fragment as freshly opened from
        // start chat.
        arguments?.remove("is_from_start_chat")
    }

    private fun onFragmentResult(
        requestKey: String,
        bundle: Bundle
    ) {
        // A proactive join takes precedence and ignores any chid in the same bundle.
        if (bundle.getBoolean("join_proactive_chat")) {
            joinProactiveChat()
            return
        }
        val newChatId = bundle.getString("chid")
        if (newChatId != null) {
            // The key is overwritten, possibly with null, before the new chat's data loads. A
            // bundle without chid changes nothing.
            acknowledgementKey = bundle.getString("acknowledgement_key")
            chatId = newChatId
            loadConversationData()
        }
    }

    private fun onEditCancelClick(holder: ChatViewHolder, v: View?) {
        holder.messageActionLayout.elevation = 0f
        setupAdvertiseBadge()
        setChatHeightPercent(0.0f)
        holder.inputOptionsLayout.visibility = View.VISIBLE
        // The original text is restored, with the cursor at its end, only when an edit was in
        // progress. The action state is reset either way.
        if (getChatViewModel().currentEditMessage.value != null) {
            val input = chatViewHolder.msgEditText
            input.setText(getChatViewModel().originalMessageContent.value.toString())
            input.setSelection(input.length())
        }
        getChatViewModel().resetMessageActionState()
    }

    // Restores the text into the input only while no overlay view is shown
    private fun prefillMessageText(text: String, dialogInterface: DialogInterface?) {
        if (overlayView == null) {
            val input: EditText = chatViewHolder.msgEditText
            setDraftText(input, text)
        }
    }

    companion object

    /**
     * Hint, max length and input type all derive from latestMessage, so they must be refreshed
     * together after it changes.
     */
    private fun refreshMessageViews(isMessageSent: Boolean) {
        updateInputHint(latestMessage)
        updateInputMaxLength(latestMessage)
        updateInputType(latestMessage)
        onMessageUpdated(isMessageSent, latestMessage)
    }

    private fun sendQuestionMessage(text: String?, initialSuggestionId: Int?) {
        // While a form context is active, typed text is handed to the form instead of being sent
        // as a question.
        if (LiveChatUtil.isFormContextStarted() && FormsUtil.isFormEnabled(ModuleType.Chat)) {
            handleFormContextStarted()
            return
        }
        val currentTime = TimeProvider.currentTime()
        val question: CharSequence? = salesIQChat?.question
        val isNewQuestion = question.isNullOrEmpty()
        // Only the first question of a chat records its time and becomes the chat's question.
        // Later texts are sent as plain Text messages.
        if (isNewQuestion) {
            DeviceConfig.getPreferences()?.edit()?.let { editor ->
                editor.putString("proactive_question_time", currentTime.toString())
                editor.apply()
            }
            salesIQChat?.question = text
        }
        val message = MessageFactory.createQuestionMessage(
            salesIQChat,
            text,
            currentTime,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
            "",
            if (isNewQuestion) Message.g_2.Question else Message.g_2.Text,
            Message.f_2.Sent,
            initialSuggestionId
        )
        // Forms are enabled but not every form message has arrived yet
        if (FormsUtil.isFormEnabled(ModuleType.Chat) &&
            !getChatViewModel().isAllFormMessagesReceived(salesIQChat?.deptid)
        ) {
            val convID = salesIQChat?.convID ?: acknowledgementKey
            val skipForm = FormsUtil.shouldSkipForm(
                convID,
                salesIQChat?.deptid,
                (salesIQChat?.isTriggeredChat).orFalse()
            )
            salesIQChat?.draft = ""
            // Status 1 starts the chat directly; status 7 keeps it waiting for the form.
            salesIQChat?.status = if (skipForm) 1 else 7
            a_2.syncConversation(salesIQChat)
            if (skipForm) {
                chatViewHolder.msgEditText.setText("")
                if (message != null) {
                    getChatViewModel().addMessageBlocking(message)
                }
                // Takes the first department returned, which throws if the list is empty.
                val department = DepartmentsUtil.getDepartments(false, null, salesIQChat?.convID)[0]
                salesIQChat?.deptid = department.id
                salesIQChat?.departmentName = department.name
                a_2.syncConversation(salesIQChat)
                startConversation(salesIQChat)
                return
            }
            if (LiveChatUtil.isProActiveFormContextStarted() && text.isNotNullAndEmpty()) {
                // The input is cleared only after the input card is confirmed as sent, so failed
                // text stays editable.
                submitInputCard(text, true) { isSent ->
                    if (isSent) {
                        chatViewHolder.msgEditText.setText("")
                    }
                }
                return
            }
            chatViewHolder.msgEditText.setText("")
            val sentMessage = message?.copy(status = Message.f_2.Sent)
            LiveChatUtil.setProActiveFormContextStarted()
            // With conversation-type forms, a first question goes through the form message path
            // instead of being added and starting the form flow.
            if (isNewQuestion && ChannelStore.getChannel()?.formType == Form.Type.Conversation) {
                sendFormMessage(sentMessage)
                return
            }
            if (sentMessage != null) {
                getChatViewModel().addMessageBlocking(sentMessage)
            }
            startFormFlow(false)
            return
        }
        chatViewHolder.msgEditText.setText("")
        salesIQChat?.draft = ""
        salesIQChat?.status = 1
        if (message != null) {
            getChatViewModel().addMessageBlocking(message)
        }
        // Reached when no form is pending. Status is 1 and the message is already added before
        // consent is asked.
        showConsentDialog(salesIQChat, LiveChatUtil.getChatConsentConfig())
    }
}
