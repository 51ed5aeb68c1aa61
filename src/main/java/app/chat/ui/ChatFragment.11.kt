package app.chat.ui

import adapter.InputStateStore
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zoho.livechat.android.InputCardStrings
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationManager
import com.zoho.livechat.android.utils.LiveChatUtil
import errors.ChatErrorCode
import helpers.ObjectUtil
import helpers.ViewBorderUtil
import images.ImageUtils
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import listeners.AttachmentListener
import listeners.CardActionListener
import listeners.ChatCallback
import listeners.ReplyListener
import listeners.ScrollListener
import network.NetworkUtils
import app.scope.AppScopes
import session.SessionManager
import session.SessionState
import views.ChatViewHolder
import views.CountdownTimer

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, CardActionListener,
    ReplyListener, View.OnTouchListener, ChatCallback, AttachmentListener, ScrollListener {

    // ── Model / runtime state ──────────────────────────────────────────────────────
    private var isLoading = false
    private var isFirstLoad = false
    private var typingCount = 0
    private var chat: SalesIQChat? = null
    private var overlayView: View? = null
    private var chatAdapter: InputStateStore? = null
    private var pendingMessage2: Message? = null
    private var attachmentHolder: CountdownTimer? = null
    private var draft = ""
    private lateinit var chatViewHolder: ChatViewHolder
    private var chatId2: String? = null
    private var lastMessage: Message? = null
    private var pendingRequestCode: Int? = null
    private var alertDialog: AlertDialog? = null
    private var conversationId: String? = null
    private var inputHidden = false

    // ── Activity-result launchers ──────────────────────────────────────────────────
    private lateinit var cameraLauncher: ActivityResultLauncher<Intent>
    private lateinit var cameraPermissionLauncher: ActivityResultLauncher<Intent>

    private lateinit var activityLauncher: ActivityResultLauncher<Intent>

    private lateinit var chatController: ActivityResultLauncher<Intent>

    // Drops the local conversation when the server reports it as invalid and tells the user
    private fun handleConversationError(chatId: String?, errorCode: Int) {
        // Only errors for the chat currently shown are handled. Local deletion happens only for an
        // invalid conversation id.
        if (ObjectUtil.isNotNull(chat) && chat?.chid == chatId) {
            if (errorCode == ChatErrorCode.INVALID_CONVERSATION_ID.code) {
                ConversationManager.deleteConversation(
                    ZohoLiveChat.getApplicationManager()?.context?.contentResolver,
                    LiveChatUtil.getString(chat?.visitorid),
                    chatId,
                    true,
                    false
                )
            }
            // Dialog and view work runs on the UI thread; if the fragment has no activity, nothing
            // is shown.
            activity?.runOnUiThread {
                var title = ""
                var message = ""
                if (errorCode == ChatErrorCode.INVALID_CONVERSATION_ID.code) {
                    title = getString(InputCardStrings.invalidConversationTitle)
                    message = getString(InputCardStrings.invalidConversationMessage)
                    chat?.status = 4
                }
                // Other error codes leave both strings empty, so no dialog appears for them.
                if (title.isNotEmpty() && message.isNotEmpty()) {
                    if (ObjectUtil.isNotNull(view)) LiveChatUtil.hideKeyboard(view)
                    showAlertDialog(
                        title,
                        message,
                        { _, _ -> activity?.finish() },
                        { d -> onInvalidConversationDialogDismissed(this, d) }
                    )
                }
            }
        }
    }

    private fun showChatInput() {
        inputHidden = false
        // With no network, a session reconnect is started before the input is shown again.
        if (!NetworkUtils.isNetworkAvailable()) {
            SessionManager.reconnect()
        }

        with(chatViewHolder) {
            inputDisabledView.visibility = View.GONE
            refreshInputLayout()
            inputContainer.visibility = View.VISIBLE
            inputActionView.visibility = View.VISIBLE
            inputActionView.alpha = 1f
            messageEditText.isEnabled = true
            messageEditText.addTextChangedListener(this@ChatFragment)
            messageEditText.setOnEditorActionListener { v, actionId, event ->
                onEditorSendAction(
                    this@ChatFragment,
                    v,
                    actionId,
                    event
                )
            }
            messageEditText.setHint(InputCardStrings.messageInputHint)
            updateInputState(false)
            refreshFooter()
            messageEditText.requestFocus()
            LiveChatUtil.showKeyboard(messageEditText)
        }
    }

    private fun startMessageObservers() {

        // collectLatest cancels handling of an older value when a newer one arrives, so only the
        // latest list, sync data or progress is applied.
        lifecycleScope.launch {
            chatViewModel.messagesStateFlow.collectLatest(ListUpdateCoroutine(this@ChatFragment))
        }

        lifecycleScope.launch {
            chatViewModel.messagesSyncDataStateFlow.collectLatest(SyncMessagesCoroutine(this@ChatFragment))
        }

        lifecycleScope.launch {
            chatViewModel.messageDataTransferProgressStateFlow.collectLatest(
                ProgressUpdateCoroutine(
                    this@ChatFragment
                )
            )
        }

        observeChatEvents()
    }

    // Marks the first unread, non-bot message from the other side as read
    private fun markMessageAsRead() {
        // Runs in the app scope, so the read receipt can still be sent after the fragment is gone.
        // Only the first matching message in list order is marked.
        AppScopes.appScope.launch {
            val message = chatViewModel.messagesStateFlow.value?.firstOrNull {
                it?.sender != LiveChatUtil.getAnnonID() &&
                    it?.isRead != true &&
                    (it != null && !it.isBot) &&
                    ObjectUtil.isNotNull(it.uniqueID) &&
                    it.uniqueID.contains("_")
            }
            var canMarkAsRead = false
            if (ObjectUtil.isNotNull(message) && ObjectUtil.isNotNull(chat)) {
                // A receipt goes out only when chat status is 2, a visitor id exists and the
                // session is connected.
                if (chat?.status == 2) {
                    if (ObjectUtil.isNotNull(chat?.visitorid) && SessionState.isConnected()) {
                        canMarkAsRead = true
                    }
                }
            }
            if (canMarkAsRead) {
                val visitorId = chat?.visitorid
                chatViewModel.readMessage(visitorId!!, message!!.uniqueID)
            }
        }
    }

    private fun openFilePicker() {
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream, of any
        // MIME type.
        val attachmentIntent = Intent(Intent.ACTION_GET_CONTENT)
        attachmentIntent.type = "*/*"
        attachmentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        activityLauncher.launch(attachmentIntent)
    }

    /**
     * Bound to the main looper, so updateViewState runs on the UI thread whichever thread posts
     * the message.
     */
    private inner class ViewStateHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    private fun requestConsentAndSend(chat: SalesIQChat?, message: Message?, z1: Boolean) {
        // When consent is required, sending waits until the consent dialog is accepted; otherwise
        // the message goes out at once.
        if (LiveChatUtil.requireChatGDPRConsent()) {
            showConsentDialog(message?.content, { d, which ->
                onConsentAccepted(this, chat, message, z1, d, which)
            })
        } else {
            sendChatMessage(chat, message, z1)
        }
    }

    /**
     * Any earlier timer is cancelled first, so at most one countdown reports to this fragment. A
     * negative remaining time fires onTimerFinish at once and still starts a zero-length timer;
     * otherwise seconds become milliseconds, e.g. 5 s gives 5000 ms with a tick every 1000 ms.
     */
    private fun startCountdown2(millis: Long, type: Int) {
        val countDown =
            LiveChatUtil.getTimeRemaining(millis, type)
        if (ObjectUtil.isNotNull(attachmentHolder)) {
            attachmentHolder?.cancel()
        }
        if (countDown < 0) {
            onTimerFinish()
        }
        attachmentHolder =
            CountdownTimer(if (countDown * 1000 >= 0) countDown * 1000 else 0L, 1000L).apply {
                setListener(this@ChatFragment)
            }
        attachmentHolder?.start()
    }

    /**
     * Bounded stack of at most three scroll positions: pushing a, b, c, d leaves b, c, d, and pop
     * then returns d. Pop on an empty history returns null.
     */
    private class MessageScrollHistory {
        private val history by lazy { mutableListOf<MessageScrollData>() }

        private val size: Int
            get() = 3

        fun push(item: MessageScrollData) {
            if (history.size >= size) {
                history.removeAt(0)
            }

            history.add(item)
        }

        fun clear2() {
            history.clear()
        }

        fun pop(): MessageScrollData? {
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1)
            } else {
                null
            }
        }
    }

    class MessageScrollData(
        val message: Message,
        val position: Int
    )

    companion object {
        @JvmStatic
        private fun loadAttachmentPreview(message: Message?, viewHolder: ChatViewHolder) {
            // Preview source priority is the local file, then the display card image, then the
            // card data image. A local file is used only when its length is above zero;
            // File.length() returns 0 for a missing file, so that also falls through.
            val previewFile: Any? =
                message?.extras?.localFilePath?.let {
                    val file = File(it)
                    if (file.length() > 0) file else null
                } ?: message?.meta?.displayCard?.image
                ?: message?.meta?.cardData?.value?.image

            if (previewFile != null) {
                ImageUtils.loadImage(
                    viewHolder.editOrReplyAttachmentPreviewImageView,
                    previewFile,
                    requestListener = object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            ViewBorderUtil.show(viewHolder.editOrReplyAttachmentPreviewImageView)
                            // Returning false lets Glide place the loaded drawable into the view.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            ViewBorderUtil.hide(viewHolder.editOrReplyAttachmentPreviewImageView)
                            // Returning true marks the failure as handled, so Glide leaves the
                            // view unchanged and only the border is hidden.
                            return true
                        }
                    },
                    errorImage = null
                )
                return
            }

            // Without a loadable image, the Base64 blur image is decoded into a bitmap instead;
            // when there is none, the preview border is hidden.
            val imageString: String? = message?.attachment?.blurImage

            if (ObjectUtil.isNotEmpty(imageString)) {
                val imageByte = Base64.decode(message?.attachment?.blurImage, Base64.DEFAULT)
                val bm = WeakReference(
                    BitmapFactory.decodeByteArray(
                        imageByte,
                        0,
                        imageByte.size
                    )
                )
                viewHolder.editOrReplyAttachmentPreviewImageView.setImageBitmap(bm.get())
                ViewBorderUtil.show(viewHolder.editOrReplyAttachmentPreviewImageView)
            } else {
                ViewBorderUtil.hide(viewHolder.editOrReplyAttachmentPreviewImageView)
            }
        }

        private fun onConsentDismissed(chat: SalesIQChat?, f: ChatFragment, d: DialogInterface, x: Int) {
            // Dismissing consent sets status 7, clears the pending question and syncs the chat.
            chat?.status = 7
            chat?.question = ""
            ConversationManager.syncConversation(f.chat)
            d.dismiss()

        }

        private fun onResponseDialogConfirmed(
            f: ChatFragment,
            r: Message.RespondedMessage?,
            q: String,
            d: DialogInterface,
            n: Int
        ) {
            // Consent is recorded before the question is sent, either as a reply to r or as a
            // plain question.
            f.acceptGdprConsent()
            if (r != null)
                f.handleQuestionSend(q, r)
            else
                f.sendQuestionMessage(q)

            f.updateQueueLayout();
        }

        private fun onDialogDismissed2(f: ChatFragment, d: DialogInterface) {
            // Dismissal is reported as a cancelled result for request code 305.
            f.onActivityResult(305, Activity.RESULT_CANCELED, null)
        }

        private fun onConsentAccepted(
            f: ChatFragment,
            chat: SalesIQChat?,
            message: Message?,
            z1: Boolean,
            d: DialogInterface,
            which: Int
        ) {
            // The overlay is hidden and consent recorded before the message is sent.
            ViewBorderUtil.hide(f.overlayView)
            f.acceptGdprConsent()
            f.sendChatMessage(chat, message, z1)
        }

        // Hides the keyboard on the IME "done" action or a hardware enter key press
        private fun onEditorSendAction(f: ChatFragment, view: TextView, actionId: Int, event: KeyEvent): Boolean {
            // Triggers on the IME done action alone, or on an enter key-down; && binds tighter
            // than ||.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                val manager = f.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                manager?.hideSoftInputFromWindow(f.chatViewHolder.messageEditText.windowToken, 0)
            }
            // Returning false leaves the editor's default action handling in place.
            return false
        }
    }
}
