package app.chat.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.adapters.DepartmentAdapter
import app.base.BaseFragment
import app.common.DisplayUtil
import app.common.getTimestamp
import app.dialogs.DialogBuilder
import app.extensions.isGreaterThan
import app.extensions.isValid
import app.extensions.isValidString
import app.holders.ChatViewHolder
import app.listeners.AttachmentListener
import app.listeners.CardActionListener
import app.listeners.ChatCallback
import app.listeners.ReplyListener
import app.listeners.ScrollListener
import app.support.DepartmentHelper
import app.utils.getAlertTextColor
import app.utils.getPrimaryColor
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.r_2
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.launch

class ChatFragment : BaseFragment(), OnClickListener, TextWatcher, CardActionListener, ReplyListener,
    OnTouchListener, ChatCallback, AttachmentListener, ScrollListener {

    private var chat: SalesIQChat? = null
    private var gdprConsentGiven: Boolean? = null

    private var overlayView: View? = null
    private var chatId2: String? = null
    private var lastMessage: Message? = null
    private var isEditing: Boolean= false
    private var pendingRetries = 0
    private var isLoading: Boolean = false

    class MessageScrollData(val message: Message, val position: Int)

    private var conversationId: String? = null

    private lateinit var activityLauncher: ActivityResultLauncher<Intent>
    private lateinit var chatViewHolder: ChatViewHolder

    /**
     * A bounded stack of recent scroll positions that holds at most three entries. Pushing onto a
     * full stack drops the oldest entry first.
     */
    internal class MessageScrollHistory {
        private val history: ArrayList<MessageScrollData> by lazy {
            arrayListOf()
        }
        private val maxSize = 3

        fun push(messageScrollData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        /**
         * Returns the most recently pushed entry, or null once the stack is empty.
         */
        fun pop(): MessageScrollData? {
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1)
            } else {
                null
            }
        }

        fun clear2() {
            history.clear()
        }
    }

    private val lazyScrollStack = lazy { MessageScrollHistory() }
    /**
     * Bound on first access, so chatViewHolder must be initialised by then or the lateinit read
     * throws.
     */
    private val footerBinding = lazy { ChatFooterBinding.bind(chatViewHolder.footerContainer) }


    /**
     * Every message posted here, whatever its what or arguments, just triggers updateViewState on
     * the main thread.
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    /**
     * Takes a percentage from 0 to 100, so 40 becomes a constraint fraction of 0.4. Reassigning
     * layoutParams is what makes the new percentage take effect.
     */
    private fun setChatHeightPercent(percent: Float) {
        val layoutParams = chatViewHolder.containerView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintPercentHeight = percent / 100f
        chatViewHolder.containerView.layoutParams = layoutParams
        // At zero the height is also forced to 0 on params that were already assigned. Changing
        // them in place does not schedule a layout, hence the explicit requestLayout.
        if (percent == 0f) {
            chatViewHolder.containerView.layoutParams.height = 0
            chatViewHolder.containerView.requestLayout()
        }
    }

    /**
     * Replaces every existing input filter with one length filter. Only a form message with a
     * positive maximumLength limits input: 50 caps the field at 50 characters. Anything else
     * leaves Int.MAX_VALUE, which is effectively unlimited.
     */
    private fun updateInputMaxLength(lastMessage: Message?) {
        val editText = chatViewHolder.inputField ?: return

        val isForm = lastMessage?.meta?.isFormMessage == true

        val desiredMax = if (isForm) {
            val maxFromType = lastMessage?.meta?.inputCard?.maximumLength
            if (maxFromType != null && maxFromType.isGreaterThan(0)) maxFromType else Int.MAX_VALUE
        } else {
            Int.MAX_VALUE
        }

        editText.filters = arrayOf(InputFilter.LengthFilter(desiredMax))
    }

    private fun showDepartmentListDialog(
        chat: SalesIQChat? = null,
        question: String?,
        respondedMessage: Message.RespondedMessage? = null
    ) {
        // Logs the current call stack. The Throwable is only created, never thrown.
        LiveChatUtil.log("showDepartmentListDialog " + Log.getStackTraceString(Throwable()))
        // The chat is resolved in this order: the argument, the "temp_chid" chat, then chatId2 or
        // "trigger_temp_chid".
        var currentChat = chat ?: LiveChatUtil.getChat("temp_chid")
        this.chat = currentChat
        if (currentChat == null) {
            this.chat = LiveChatUtil.getChat(chatId2 ?: "trigger_temp_chid")
        }
        if (this.chat.isValid()) {
            this.chat?.question = question
            val isConsentRequired = LiveChatUtil.requireChatGDPRConsent()
            if (!isConsentRequired) {
                a_2.syncConversation(this.chat)
            }
            // Statuses 5 and 6 both count as trigger chats for the department lookup.
            val isTrigger = this.chat?.status == 6 || this.chat?.status == 5


            val departments =
                DepartmentHelper.getAvailableDepartments(isTrigger, null, this.chat?.convID)

            // A chat that already has a department skips selection. Status 6 is moved to 5 and
            // synced before the question goes out.
            if (this.chat?.deptid.isValid() && this.chat?.deptid?.isNotEmpty() == true) {
                if (this.chat?.status == 6) {
                    this.chat?.status = 5
                    a_2.syncConversation(this.chat)
                }

                sendQuestionMessage(
                    chat = this.chat,
                    question = this.chat?.question,
                    consentConfig = LiveChatUtil.getChatConsentConfig(),
                        department = DepartmentHelper.findDepartmentById(this.chat?.deptid)?.isOnline
                        ?: false,
                    respondedMessage = respondedMessage
                )

                return
            }

            // A single available department is chosen without asking.
            if (departments.size == 1) {
                this.chat?.deptid = departments.first().id
                this.chat?.departmentName = departments.first().name
                // Syncs when consent is not required, or when the chat has status 6, which is
                // first moved to 5. Otherwise no sync happens here.
                if (!(isConsentRequired && (this.chat == null || this.chat!!.status != 6))) {
                    if (this.chat?.status == 6) {
                        this.chat?.status = 5
                    }
                    a_2.syncConversation(this.chat)
                }


                sendQuestionMessage(
                    chat = this.chat,
                    question = this.chat?.question,
                    consentConfig = LiveChatUtil.getChatConsentConfig(),
                        department = DepartmentHelper.findDepartmentById(
                        departments.first().id
                    )?.isOnline
                        ?: false,
                    respondedMessage = respondedMessage
                )

                return
            } else if (departments.isNotEmpty()) {
                val departmentAdapter = DepartmentAdapter(activity, departments)
                var builder = activity?.let { DialogBuilder.createBuilder(it) }
                val relativeLayout = RelativeLayout(activity)
                relativeLayout.setPadding(0, 0, 0, DisplayUtil.dpToPx(10f))
                val layoutParams =
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)


                val deptListView = ListView(activity)
                deptListView.layoutParams = layoutParams
                deptListView.adapter = departmentAdapter
                deptListView.setDivider(null)

                relativeLayout.addView(deptListView)
                val mTitle = TextView(activity)
                mTitle.setText(r_2.B0)
                mTitle.setPadding(
                    DisplayUtil.dpToPx(10f),
                    DisplayUtil.dpToPx(20f),
                    DisplayUtil.dpToPx(10f),
                    0
                )
                mTitle.gravity = Gravity.CENTER
                mTitle.textSize = 20F

                builder?.setCustomTitle(mTitle)
                builder?.setView(relativeLayout)

                // The click listener captures dialog so the chosen item can close it after
                // sending.
                var dialog = builder?.create()
                deptListView.setOnItemClickListener { _, _, position, _ ->
                    val department = deptListView.getItemAtPosition(position) as Channel.Department
                    this.chat?.deptid = department.id
                    this.chat?.departmentName = department.name
                    // Same sync rule as the single-department case.
                    if (!(isConsentRequired && this.chat?.status != 6)) {
                        if (this.chat?.status == 6) {
                            this.chat?.status = 5
                        }
                        a_2.syncConversation(this.chat)
                    }
                    sendQuestionMessage(
                        chat = this.chat,
                        question = this.chat?.question,
                        consentConfig = LiveChatUtil.getChatConsentConfig(),
                        department = department.isOnline == true,
                        respondedMessage = respondedMessage
                    )
                    dialog?.dismiss()
                }

                dialog?.setOnCancelListener { di ->
                    onDialogDismissed(this, di)
                }


                dialog?.show()
                return
            } else {
                // With no departments, a trigger chat is kept but reset to status 6, with its
                // question cleared and its question message deleted. Any other chat has its row
                // deleted and the active chat cleared.
                if (this.chat?.status == 5 || this.chat?.status == 6) {
                    this.chat?.question = ""
                    this.chat?.status = 6
                    a_2.syncConversation(this.chat)
                    this.chat?.chid?.let { getChatViewModel().deleteMessage(it, Message.g_2.Question) }
                } else {
                    a_2.delete(
                        activity?.contentResolver,
                        com.zoho.livechat.android.provider.b_2.a_2.a,
                        "CHATID=?",
                        arrayOf(this.chat?.chid)
                    )
                    this.chat = null
                    LiveChatUtil.removeActiveChatPKID()
                }

                refreshChatState2()
            }
        }
    }

    /**
     * The question message is built from the fragment's chat field. The chat argument is what gets
     * sent or fetched.
     */
    private fun sendQuestionMessage(
        chat: SalesIQChat?,
        question: String?,
        consentConfig: Int,
        department: Boolean,
        respondedMessage: Message.RespondedMessage? = null
    ) {
        // This is null when shared preferences are unavailable. The consent check below is then
        // false, and no consent dialog appears.
        var gdprConsent = DisplayUtil.getSharedPreferences()?.getBoolean(
            "chat_gdpr_consent", false
        )

        var questionMessage: Message? = null
        val timestamp = getTimestamp()
        val currentChat = this.chat
        if (currentChat != null) {
            questionMessage = Message.c(
                currentChat.convID,
                currentChat.visitorid, currentChat.chid, Message.g_2.Question, Message.f_2.Sending,
                timestamp, "", question, timestamp, timestamp, LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName(), respondedMessage
            )

            // Consent is asked only when consentConfig is 1 and the stored consent flag is false.
            if (consentConfig == 1 && gdprConsent == false) {
                var consentContent = SpannableString(LiveChatUtil.getChatConsentContent())
                if (consentContent.isEmpty()) {
                    consentContent = SpannableString(getString(r_2.U))
                }

                var content = getString(r_2.i0)
                val url = LiveChatUtil.getChatConsentPolicyUrl()
                var message = if (!TextUtils.isEmpty(url)) {
                    // The policy text follows the consent text after one space, so both spans
                    // start at consentContent.length + 1. With 20 characters of consent text, they
                    // cover index 21 to the end, which is only the policy text.
                    var spannableString = SpannableString("$consentContent $content")
                    spannableString.setSpan(
                        LinkColorSpan(
                            url,
                            context = this@ChatFragment
                        ), consentContent.length + 1, spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            getPrimaryColor(
                                activity
                            )
                        ),
                        consentContent.length + 1,
                        spannableString.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spannableString
                } else {
                    consentContent
                }

                // Configured button labels fall back to bundled strings when null or empty.
                var positiveButtonText = LiveChatUtil.getChatConsentPositiveButtonContent()
                var negativeButtonText = LiveChatUtil.getChatConsentNegativeButttonContent()
                if (positiveButtonText.isNullOrEmpty()) {
                    positiveButtonText = activity?.getString(r_2.V)
                }
                if (negativeButtonText.isNullOrEmpty()) {
                    negativeButtonText = activity?.getString(r_2.W)
                }
                DialogBuilder.showDialog(
                    context = context,
                    title = getString(r_2.Z),
                    message = message,
                    positiveButton = positiveButtonText,
                    positiveClickListener = { di: DialogInterface, which: Int ->
                        onQuestionConfirmed(
                            fragment = this,
                            questionMessage = questionMessage,
                            currentChat = currentChat,
                            sendChat = chat,
                            isOnline = department,
                            di = di,
                            which = which
                        )
                    },
                    negativeButton = negativeButtonText,
                    negativeClickListener = { di: DialogInterface, which: Int ->
                        onDialogConfirmed(
                            fragment = this,
                            question = question,
                            di = di,
                            which = which
                        )
                    },
                    negativeTextColor = getAlertTextColor(
                        context,
                        com.zoho.livechat.android.j_2.w1
                    ),
                    cancelListener = { di ->
                        prefillMessageText(
                            fragment = this,
                            question = question,
                            di = di
                        )
                    }
                )
                // On this path nothing is added or sent until a dialog button or cancel runs its
                // handler.
                return
            } else {
                // The question is added locally before any send, so it shows even when the chat
                // argument is null and nothing is sent.
                getChatViewModel().addMessageBlocking(questionMessage)
                updateQueueLayout()
                if (chat != null) {
                    // For an offline department with a positive waiting time, chat details are
                    // fetched in a coroutine tied to the fragment's lifecycle.
                    // requestConsentAndSend is not called on that branch.
                    if (!department && LiveChatUtil.getChatWaitingTime() > 0) {
                        lifecycleScope.launch {
                            fetchChatDetails(chat.chid)
                        }
                    } else {
                        requestConsentAndSend(chat, questionMessage,false)
                    }
                }
            }
        }
    }

    /**
     * Hint precedence: non-form messages get the default hint. Then a form sent by this visitor, a
     * campaign card and a department field are checked in that order, before the card's
     * placeholder.
     */
    private fun updateInputHint(lastMessage: Message?) {
        val input = chatViewHolder.inputField ?: return

        val isForm = lastMessage?.meta?.isFormMessage == true
        val hint = when {
            !isForm -> getString(r_2.o0)

            lastMessage?.sender == LiveChatUtil.getAnnonID() -> getString(r_2.t4)

            else -> {
                val card = lastMessage?.meta?.inputCard

                when {
                    card?.type == Message.g_2.Campaign -> {
                        getString(r_2.l)
                    }

                    lastMessage?.meta?.fieldName == "department" -> {
                        getString(r_2.B0)
                    }

                    else -> {
                        val ph = card?.placeholder
                        // Falls back to the default hint when the card has no valid placeholder.
                        if (ph.isValidString()) ph else getString(r_2.o0)
                    }
                }
            }
        }

        input.hint = hint
    }
}
