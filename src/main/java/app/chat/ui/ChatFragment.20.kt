package app.chat.ui

import M7.e
import M7.f
import M7.i
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.support.AudioPlayer
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.p_2
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.r_2
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class ChatFragment: BaseFragment(), View.OnClickListener, TextWatcher, CardActionListener, ReplyListener, View.OnTouchListener, ChatCallback, AttachmentListener, ScrollListener {
    private var audioRecorded = false

    private var chatId2: String? = null

    private var departmentId: String? = null

    private var departmentName: String? = null

    private var conversationId: String? = null

    private var binding: Job? = null

    private var lastMessage: Message? = null

    private var pendingMessage2: Message? = null

    private var isFirstLoad = false

    private var isLoading = false

    private lateinit var chatViewHolder: ChatViewHolder

    private var chat: SalesIQChat? = null

    private var overlayView: View? = null

    private lateinit var filePickerLauncher: ActivityResultLauncher<Intent>

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {  }

    private val lazyScrollStack = lazy { MessageScrollHistory() }

    companion object {
        private var lastPickedId: Int? = null
    }

    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity, so the same ChatViewModel instance is shared with other
        // fragments of that activity and outlives this fragment's view.
        setViewModel(ViewModelProvider(requireActivity())[ChatViewModel::class.java])
        if (activity != null) {
            // Paired with the unregister in onDestroyView, so the receiver is registered once per
            // created view.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(networkReceiver, IntentFilter("receivelivechat"))
        }
        val view = inflater.inflate(p_2.A, container, false)
        chatViewHolder = ChatViewHolder(view)
        chatViewHolder.messageInput?.onFocusChangeListener = View.OnFocusChangeListener { view: View, b: Boolean ->
            onInputFocusChanged(view, b)
        }
        chatViewHolder.messageInput?.setOnClickListener { view: View -> onBackClicked(view) }
        if (arguments != null) {
            chatId2 = arguments?.getString("chid", null)
            // "acknowledgement_key" is read only when "convID" is absent.
            conversationId = arguments?.getString("convID", null) ?: arguments?.getString("acknowledgement_key", null)
            departmentId = arguments?.getString("department_id", null)
            departmentName = arguments?.getString("department_name", null)
            lastPickedId = arguments?.getInt("unreadCount", 0)
            if (conversationId.f() && arguments?.getBoolean("is_triggered_chat") == true) {
                // The chat id falls back to the conversation id, then to the fixed
                // "trigger_temp_chid".
                chatViewModel.setAndRefreshCurrentConversationData(conversationId, chatId2 ?: conversationId ?: "trigger_temp_chid")
            }

            if (conversationId.f() && arguments?.getBoolean("initiate_trigger_api", false) == true) {
                lifecycleScope.launch {
                    val customActionName = arguments?.getString("custom_action_name", null)
                    val response = chatViewModel.initiateTriggerApi(
                        t7.a_2.a(arguments?.getString("action_type", null) ?: "clicked") ?: t7.a_2.Clicked,
                        conversationId!!,
                        arguments?.getString("bot_id", null),
                        LiveChatUtil.getLanguage(),
                        customActionName,
                        arguments?.getBoolean("has_custom_chat_id") == true,
                        arguments?.getBoolean("should_use_trigger_cache") == true,
                        arguments?.getBoolean("ignore_delay") == true,
                        arguments?.getBoolean("is_widget_interaction", false).i()
                    )
                    // "is_from_start_chat" is removed on both the success and the failure branch.
                    if (response.d()) {
                        arguments?.remove("is_from_start_chat")
                    }
                    if (!response.d()) {
                        // With no error in the response, the fixed fallback S5.a_2.b_2.d is used.
                        val triggerError = response.c()?.let { S5.a_2.c.a(it, S5.a_2.c_2.Trigger) } ?: S5.a_2.b_2.d
                        val error = response.c()!!

                        val waitingChatDetails = v7.b_2.D(conversationId)
                        // The toast is shown only when the waiting chat already has an attender
                        // and the error is not S5.P.d.
                        if (waitingChatDetails?.attenderId != null && triggerError != S5.P.d) {
                            if (error.c().f()) {
                                MobilistenUtil.z(error.c()!!)
                            } else { MobilistenUtil.y(r_2.Z2) }
                        }

                        arguments?.remove("is_from_start_chat")
                        // On failure the screen returns to a temporary chat: placeholder id, no
                        // conversation, input enabled at full opacity, job cancelled and no picked
                        // files.
                        chatId2 = "temp_chid"
                        conversationId = null
                        chatViewHolder.messageInput?.setEnabled(true)
                        chatViewHolder.messageInputLayout.alpha = 1f
                        binding?.cancel()
                        onFilesPicked(listOf())
                    }
                    if (arguments?.getBoolean("should_update_to_vts_socket") == true && customActionName.f()) {
                        UTSUtil.performCustomAction(customActionName)
                    }
                }
            }
            // Runs whether or not the trigger call was made. The three steps run in order in one
            // coroutine, so the ids passed to resolveChatSuspended are read only after
            // checkWaitingChat returns.
            lifecycleScope.launch {
                checkWaitingChat()
                resolveChatSuspended(conversationId, chatId2)
                refreshLayout()
            }
        }
        return view
    }

    override fun onFileUploadRequested(message: Message) {
        // Nothing is launched when the card carries no allowed extensions.
        message.meta?.inputCard?.allowedFileExtensions?.let { allowedFileExtensions ->
            filePickerLauncher.launch(Intent(Intent.ACTION_GET_CONTENT).apply {
                putExtra(Intent.EXTRA_MIME_TYPES, getMimeTypes(allowedFileExtensions))
                if (message.meta?.inputCard?.maximumLimit!! > 1) {
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
                // With EXTRA_MIME_TYPES set, the generic type lets the extra decide which files
                // are offered.
                type = "*/*"
                // Limits the picker to content that can be opened as a stream.
                addCategory(Intent.CATEGORY_OPENABLE)
            })
        }
    }

    class MessageScrollData(val message: Message, val position: Int)

    /**
     * Keeps at most the last three scroll positions. Pushing A, B, C, D leaves B, C, D, and pop
     * then returns D.
     */
    private class MessageScrollHistory {
        private val history = mutableListOf<MessageScrollData>()
        private val maxSize = 3

        fun push(messageScrollData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        /**
         * Returns null rather than throwing when empty.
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

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed only if it was added on first load; clearing the flag stops a
        // second removal.
        if (isFirstLoad) {
            chatViewHolder.rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            isFirstLoad = false
        }
        DisplayUtil.setChatActive(false, "temp_chid")

        AppScopes.ioScope.launch {
            if (!LiveChatUtil.isConversationAllowedFromSalesIQ()) {
                val chat = LiveChatUtil.getChat(chatId2)
                // Runs on the IO scope, off the main thread, after the fragment is gone.
                if (chat != null && (chat.status == 4 || chat.status == 3)) {
                    a_2.deleteConversation(MobilistenInitProvider.a.e()?.contentResolver, chat.visitorid, chat.chid, true, false)
                }
            }
        }
        AudioPlayer.release()
    }

    override fun showQueueStatus() {
        chatViewHolder.statusText.text = requireContext().getString(r_2.m)
        chat?.queueStartTime = SessionManager.getCurrentTime()
        a_2.syncConversation(chat)
        // Fires once after 2000 ms on the Timer's own thread, so the UI update is posted back with
        // runOnUiThread. Example: queue position 3 and queueEndTime 60 give 180.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                if (activity.e() && chat.e()) {
                    activity?.runOnUiThread { updateSessionState(chat!!.queueStartTime, LiveChatUtil.getInteger(chat!!.queuePosition * chat!!.queueEndTime).toInt()) }
                }
            }
        }, 2000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.cancel()
        if (activity != null) {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(networkReceiver)
        }
    }

    override fun onMessageAction(message: Message) {
        lifecycleScope.launch {
            feedbackPrompt(message)
        }
    }

    /**
     * Every message on the main looper triggers updateViewState, whatever its what or payload.
     */
    private inner class MainHandler: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }
}
