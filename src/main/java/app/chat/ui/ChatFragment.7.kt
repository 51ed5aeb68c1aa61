package app.chat.ui

import actions.ChatActions
import adapters.InputCardType
import adapters.InputStateStore
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import config.DisplayUtil
import config.SessionManager
import dialogs.OptionsAdapter
import helpers.ColorUtil
import helpers.CustomTypefaceSpan
import app.support.PermissionRequester
import imageloader.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.AttachmentListener
import listeners.CardActionListener
import listeners.ChatCallback
import listeners.ReplyListener
import listeners.ScrollListener
import state.PendingImage
import utils.ActivityUtil
import utils.FileUtil
import utils.ViewBorderUtil
import viewholders.ChatViewHolder
import java.io.File
import java.io.InputStream

class ChatFragment :BaseFragment() , View.OnClickListener, TextWatcher ,
    CardActionListener, ReplyListener, View.OnTouchListener, ChatCallback, AttachmentListener,
    ScrollListener
{
    companion object

    private var activeDialog :AlertDialog?=null

    var isEditing :Boolean=false

    private var isFirstLoad = true

    private lateinit var chatViewHolder: ChatViewHolder

    private  var layoutManager:LinearLayoutManager?=null


    private var chatAdapter: InputStateStore? = null
    private  var chat: SalesIQChat?=null
    private lateinit var anchorView: ImageView
    private var isAttachmentVisible = false
    private lateinit var overlayView: View

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {

    }

     var isLoading :Boolean =false

    // The dialog is dismissed before the retry starts.
    private fun onDeleteConfirmed(message: Message,di: DialogInterface, i: Int) { di.dismiss(); onRetryRequested(message) }


    private fun onOptionSelected(dialogAdapter: OptionsAdapter,position: Int) {

        val item = dialogAdapter.getItem(position)
        when {
            item.id == R.drawable.ic_close_chat -> {

                // The inProgress flag is set before endChat runs, so a second close tap takes the
                // clearPending branch and does not end the chat twice.
                if(PendingImage.inProgress) ChatActions.clearPending()
                else{
                    PendingImage.inProgress=true
                    InputCardType.endChat(chat?.chid)

                    // requireActivity() throws when the fragment is detached, so closing only
                    // happens while the activity is active.
                    if (ActivityUtil.isActive(activity)) {
                        ChatActions.close(requireActivity())
                        LiveChatUtil.triggerChatListener("CHATVIEW_CLOSE", chat)
                    }
                }

            }
            item.id == R.drawable.ic_camera -> launchCameraCapture()

            item.id == R.drawable.ic_file -> openFilePicker()
        }
        // Runs for every option, including ids that match no branch.
        activeDialog?.dismiss()
    }

    private lateinit var filePickerLauncher: ActivityResultLauncher<Intent>
    internal class MessageScrollData(private val message: Message, private val position: Int) {
        fun getMessage(): Message {
            return message
        }

        fun getPosition(): Int {
            return position
        }
    }

    internal class MessageScrollHistory {
        private val history: MutableList<MessageScrollData> by lazy { ArrayList<MessageScrollData>() }
        private fun getHistory(): MutableList<MessageScrollData> {
            return history
        }

        private fun getMaxSize(): Int {
            return 3
        }

        fun push(messageScrollData: MessageScrollData) {
            // Keeps only the three newest entries. Pushing A, B, C, D leaves B, C, D, and pop()
            // then returns D.
            if (history.size >= getMaxSize()) getHistory().removeAt(0)
            getHistory().add(messageScrollData)
        }

        fun clear2() {
            getHistory().clear()
        }

        /**
         * Returns the newest entry (last in, first out), or null when the history is empty.
         */
        fun pop(): MessageScrollData? {
            if (!getHistory().isEmpty()) return getHistory().removeAt(getHistory().size - 1)
            return null
        }
    }

    // Any message posted here triggers updateViewState on the main thread, whatever its what
    // value.
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    var lastMessage: Message? = null
    var pendingMessage2: Message? = null


    private var lastLineCount: Int? = null
    private var cachedWidth: Int? = null

    private fun onResendConfirmed(message: Message, dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        onRetryRequested(message)
    }

    // The width is stored before notifyDataSetChanged, so rebound rows read the new value.
    private fun updateAdapterWidth() {
        InputStateStore.setMessageListWidth(chatViewHolder.getMessageList().measuredWidth)
        chatAdapter?.notifyDataSetChanged()
    }

    private fun showFilePreview(name: String,mimeType:String?,stream: InputStream,size:Long) {
        // Every failure while building or showing the preview is logged and the preview is
        // dropped.
        lifecycleScope.launch {
            runCatching {

                val v: View =layoutInflater.inflate(R.layout.file_preview, null)

                val image=v.findViewById<ZoomableImageView>(R.id.preview_image)
                val cancel=v.findViewById<ImageView>(R.id.preview_cancel)
                val overlay=v.findViewById<FrameLayout>(R.id.preview_action)
                overlay.background=ColorUtil.createShapeDrawable(1,
                    ColorUtil.getAttrColor(overlay.context, R.attr.preview_action_background))

                val cancelIcon=v.findViewById<ImageView>(R.id.preview_action_icon)
                cancelIcon.setImageDrawable( ViewBorderUtil.getTintedDrawable(overlay.context,
                    R.drawable.ic_preview_action,Color.WHITE)
                )

                val text=v.findViewById<TextView>(R.id.preview_text)

                val f = DisplayUtil.getTypeface()
                var spannableStringBuilder: SpannableString
                var typefaceSpan: CustomTypefaceSpan =CustomTypefaceSpan(f)

                spannableStringBuilder = SpannableString(text.context.getString(R.string.preview_title_initial))
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and the span covers the whole title.
                spannableStringBuilder.setSpan(typefaceSpan, 0, spannableStringBuilder.length, 33)
                text.text = spannableStringBuilder

                var file: File? = null
                var timestamp: Long = SessionManager.getCurrentTime()
                val f2 = DisplayUtil.getTypeface()
                var spannableStringBuilder2 = SpannableString("")
                var typefaceSpan2 =CustomTypefaceSpan(f2)


                // The stream is written on the IO dispatcher. file stays null if writeFile returns
                // null.
                withContext(Dispatchers.IO) {
                    file = writeFile(stream,name,timestamp)
                }

                var processable = true

                // Any throwable here, including one from a null path, marks the file as not
                // processable.
                val mediaMetadataRetriever = MediaMetadataRetriever()
                try {
                    mediaMetadataRetriever.setDataSource(file?.absolutePath)
                }catch (th:Throwable){
                    processable=false
                    LiveChatUtil.log(th)
                }

                // && binds tighter than ||, so any image MIME type takes the media preview even
                // when the retriever failed; only video also needs processable to be true.
                if(mimeType?.startsWith("image") == true ||
                    mimeType?.startsWith("video") == true && processable){
                    spannableStringBuilder2 = SpannableString(text.context.getString(R.string.preview_title_media))
                    spannableStringBuilder2.setSpan(
                        typefaceSpan2,
                        0,
                        spannableStringBuilder2.length,
                        33
                    )
                    text.text = spannableStringBuilder2

                    val path =file?.absolutePath

                    ImageLoader.loadImage(
                        image, path,
                        onImageLoaded = { image.invalidate() },
                        placeholderColor = ResourcesCompat.getColor(
                            resources, R.color.preview_placeholder, context?.theme
                        )
                    )
                    image.setZoomEnabled(true)

                }else{
                    spannableStringBuilder2 = SpannableString(text.context.getString(R.string.preview_title_file))
                    spannableStringBuilder2.setSpan(
                        typefaceSpan2,
                        0,
                        spannableStringBuilder2.length,
                        33
                    )
                    text.text = spannableStringBuilder2
                    image.setZoomEnabled(true)
                    image.setImageDrawable( ViewBorderUtil.getTintedDrawable(requireContext(),
                        R.drawable.ic_file,Color.parseColor("#333333"))
                    )
                }

                // The window covers the whole screen. It never takes focus, and touches outside it
                // pass to the windows behind.
                val params = WindowManager.LayoutParams().apply {
                    this.height = WindowManager.LayoutParams.MATCH_PARENT
                    this.width = WindowManager.LayoutParams.MATCH_PARENT
                    this.type = WindowManager.LayoutParams.TYPE_APPLICATION
                    this.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                }

                // With no activity, wm is null, so the preview is never shown and both removals do
                // nothing.
                val wm = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager


                wm?.addView(v, params)

                cancel.setOnClickListener {
                    // removeViewImmediate detaches the view synchronously, before the listener
                    // returns.
                    wm?.removeViewImmediate(v)
                }
                // Example: with timestamp 100, "report_100.pdf" becomes "report_250.pdf" once the
                // time is 250. replace() swaps every occurrence of the old digits, not only the
                // timestamp.
                overlay.setOnClickListener {
                    // The file name carries the timestamp; refresh it before sending.
                    var newName = ""
                    val currentName = file?.name
                    if (currentName != null) {
                        val oldTime = timestamp.toString()
                        timestamp = SessionManager.getCurrentTime()
                        newName = currentName.replace(oldTime, timestamp.toString())
                    }
                    val currentFile = file
                    // When the file name is null, newName stays empty but the rename is skipped,
                    // because currentFile is null too. The timestamp is updated before the rename,
                    // whether or not the rename succeeds.
                    if (currentFile != null && FileUtil.rename(currentFile, newName)) {
                        file = File(file?.parent, newName)
                    }
                    wm?.removeViewImmediate(v)
                    // A send failure is logged here; it is outside the outer runCatching, because
                    // this listener runs after that block has finished.
                    runCatching {
                        sendFile(stream, file, mimeType, size, name, timestamp)
                    }.onFailure { LiveChatUtil.log(it) }
                }

            }.onFailure { LiveChatUtil.log(it) }
        }
    }

    // Order matters: a grant opens the camera, a denial that can still be explained shows a toast,
    // and otherwise a dialog is shown.
    private fun onCameraPermissionResult(granted: Boolean) {
        if (granted) launchCameraCapture()
        else if (shouldShowRequestPermissionRationale(
                android.Manifest.permission.CAMERA)) MobilistenUtil.showToast(
                    R.string.camera_permission_toast, 0)
        else PermissionRequester.showPermissionDialog(activity, 305,
            resources.getString(R.string.camera_permission_dialog_message))
    }

    private fun showAgentBanner(existing: Boolean,name:String? ) {
        lifecycleScope.launch {
            // When the chat is ready, the attender is set without the timed banner animation.
            if (isChatReadyFlag() ) {
                val value:String?=name?:chat?.attenderName
                if(value!=null){
                    prepareAttenderBanner()
                    val h:ChatViewHolder=chatViewHolder
                    // getAttender runs on the IO dispatcher; setAttender runs back on the main
                    // thread.
                    h.setAttender(withContext(Dispatchers.IO){
                        getAttender(value)
                    })

                }
                return@launch
            }

            if (!existing) {
                chatViewHolder.getAttenderBanner().visibility= View.GONE
                return@launch
            }

            val banner=chatViewHolder.getAttenderBanner()
            val value:String?=name?:chat?.attenderName
            if(value!=null){
                prepareAttenderBanner()
                val h:ChatViewHolder=chatViewHolder
                h.setAttender(withContext(Dispatchers.IO){
                    getAttender(value)
                })

            }
            // The flag stays true for the whole visible period: 4000 ms shown, then 300 ms for the
            // exit animation, after which the banner is hidden.
            this@ChatFragment.setFormContextStarted(true)
            banner.setVisibility(View.VISIBLE)
            val enter=getEnterAnimation()
            if(enter!=null)banner.startAnimation(enter)
            delay(4000)
            val exit=getExitAnimation()
            if(exit!=null)banner.startAnimation(exit)
            delay(300)
            banner.visibility=View.GONE
            this@ChatFragment.setFormContextStarted(false)
        }
    }

    private fun onInputFocusChanged(v:View, hasFocus: Boolean) {
        // checkEmptyChat only runs after the list has a layout manager.
        if (hasFocus && layoutManager != null) checkEmptyChat()
    }

}
