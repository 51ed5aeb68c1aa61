/*
 * Looks up the chat screen's views once, when the holder is built from the inflated layout, and
 * hands them out through getters so no caller searches the hierarchy again. Every view field is
 * final, so the holder returns the same view objects for its whole life and needs rebuilding if
 * the layout is inflated anew. Many getters are aliases returning one shared field, so a listener,
 * text or visibility set through any alias shows through all of them. The only changing state is
 * the nullable message, written by setMessage and read by getMessage.
 */
package app.chat.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * The views of the chat screen (layout siq_chat_screen), found once. Each view is one field; the
 * other names the chat code uses for the same view are getters of that field.
 */
public class ChatViewHolder {
    /**
     * Final and assigned once in the constructor; if the layout lacks an id, findViewById returns
     * null and the field stays null for the holder's whole life.
     */
    private final ConstraintLayout rootLayout;
    private final LinearLayout headerLayout;
    private final LinearLayout statusLayout;
    /**
     * Found by siq_status_text; only getStatusText returns it, while the status line itself has
     * two getters.
     */
    private final TextView statusText;
    private final TextView attenderBanner;
    private final LinearLayout handOffLayout;
    private final TextView handOffTextView;
    private final TextView handOffAcknowledgementView;
    private final Button handOffButton;
    private final LinearLayout callLayout;
    private final View dividerView;
    private final ConstraintLayout mainLayout;
    private final FrameLayout containerView;
    /**
     * One list behind four getters (getRecyclerView, getChatRecyclerView, getChatList,
     * getMessageList); an adapter or scroll listener set through one of them is seen through all.
     */
    private final RecyclerView recyclerView;
    private final TextView emptyView;
    private final LinearLayout advertiseBadge;
    /**
     * The advertise badge's close button (siq_advertise_close), returned by getCloseButton; it is
     * a different view from replyCloseButton, which cancels a reply.
     */
    private final ImageView closeButton;
    private final FloatingActionButton scrollControl;
    private final LinearLayout footerContainer;
    private final LinearLayout queueLayout;
    private final TextView queueText;
    private final View queueDivider;
    private final TextView queueNumber;
    private final LinearLayout timerLayout;
    /**
     * Two distinct text views: timerText (siq_timer_text) backs getTimer_text, while timerView
     * (siq_typing_timer) backs getTimerView, getTimerTextView and getTypingTextView.
     */
    private final TextView timerText;
    private final TextView timerView;
    private final TextView selectableItemsText;
    private final TextView offlineMessageView;
    private final LinearLayout reopenView;
    private final Button reopenButton;
    private final ConstraintLayout replyLayout;
    private final LinearLayout replyContainer;
    private final ImageView replyIcon;
    private final ImageView replyThumbnail;
    private final TextView replyTitle;
    private final TextView replyMessage;
    private final ImageView replyCloseButton;
    private final LinearLayout optionsLayout;
    private final FrameLayout inputCardContainer;
    private final TextView inputDisabledView;
    /**
     * Found by bottom_layout, the one id here without the siq_ prefix; renaming it in the layout
     * means changing this lookup too.
     */
    private final ConstraintLayout chatContainer;
    private final LinearLayout inputContainer;
    private final FrameLayout attachButton;
    private final ImageView attachmentIcon;
    private final FrameLayout attachView;
    private final FrameLayout inputBox;
    /**
     * Eight methods return this one field, so text, focus or watchers set through any of them act
     * on the same EditText.
     */
    private final EditText msgEditText;
    /**
     * recordButton and sendButton are separate frames found by separate ids; nothing in this
     * holder switches between them.
     */
    private final FrameLayout recordButton;
    private final FrameLayout sendButton;
    private final ImageView sendIcon;
    private final LinearLayout recordingLayout;
    private final ImageView recordIcon;
    private final FrameLayout overlayLayout;

    /** The message whose quick actions the input area offers; the screen sets it. */
    @Nullable
    private Message message;

    /** Finds the views in {@code view}, the inflated siq_chat_screen. */
    public ChatViewHolder(View view) {
        // Each lookup is independent of the others, so their order does not matter; all of them
        // search only the given view's hierarchy, so view must be the whole inflated chat screen,
        // not one of its parts.
        rootLayout = view.findViewById(R.id.siq_chat_root);
        headerLayout = view.findViewById(R.id.siq_chat_header);
        statusLayout = view.findViewById(R.id.siq_status_layout);
        statusText = view.findViewById(R.id.siq_status_text);
        attenderBanner = view.findViewById(R.id.siq_attender_banner);
        handOffLayout = view.findViewById(R.id.siq_handoff_layout);
        handOffTextView = view.findViewById(R.id.siq_handoff_text);
        handOffAcknowledgementView = view.findViewById(R.id.siq_handoff_acknowledgement);
        handOffButton = view.findViewById(R.id.siq_handoff_button);
        callLayout = view.findViewById(R.id.siq_call_layout);
        dividerView = view.findViewById(R.id.siq_header_divider);
        mainLayout = view.findViewById(R.id.siq_chat_body);
        containerView = view.findViewById(R.id.siq_chat_list_container);
        recyclerView = view.findViewById(R.id.siq_chat_list);
        emptyView = view.findViewById(R.id.siq_empty_view);
        advertiseBadge = view.findViewById(R.id.siq_advertise_badge);
        closeButton = view.findViewById(R.id.siq_advertise_close);
        scrollControl = view.findViewById(R.id.siq_scroll_to_bottom);
        footerContainer = view.findViewById(R.id.siq_chat_footer);
        queueLayout = view.findViewById(R.id.siq_queue_layout);
        queueText = view.findViewById(R.id.siq_queue_text);
        queueDivider = view.findViewById(R.id.siq_queue_divider);
        queueNumber = view.findViewById(R.id.siq_queue_number);
        timerLayout = view.findViewById(R.id.siq_timer_layout);
        timerText = view.findViewById(R.id.siq_timer_text);
        // siq_typing_timer feeds timerView, while siq_timer_text above feeds timerText; swapping
        // these ids would swap which text view each group of getters returns.
        timerView = view.findViewById(R.id.siq_typing_timer);
        selectableItemsText = view.findViewById(R.id.siq_selectable_items_text);
        offlineMessageView = view.findViewById(R.id.siq_offline_message);
        reopenView = view.findViewById(R.id.siq_reopen_layout);
        reopenButton = view.findViewById(R.id.siq_reopen_button);
        replyLayout = view.findViewById(R.id.siq_reply_layout);
        replyContainer = view.findViewById(R.id.siq_reply_container);
        replyIcon = view.findViewById(R.id.siq_reply_icon);
        replyThumbnail = view.findViewById(R.id.siq_reply_thumbnail);
        replyTitle = view.findViewById(R.id.siq_reply_title);
        replyMessage = view.findViewById(R.id.siq_reply_message);
        replyCloseButton = view.findViewById(R.id.siq_reply_close);
        optionsLayout = view.findViewById(R.id.siq_input_options_layout);
        inputCardContainer = view.findViewById(R.id.siq_input_card_container);
        inputDisabledView = view.findViewById(R.id.siq_input_disabled);
        chatContainer = view.findViewById(R.id.bottom_layout);
        inputContainer = view.findViewById(R.id.siq_input_container);
        attachButton = view.findViewById(R.id.siq_attach_layout);
        attachmentIcon = view.findViewById(R.id.siq_attach_icon);
        attachView = view.findViewById(R.id.siq_attach_view);
        inputBox = view.findViewById(R.id.siq_input_box);
        msgEditText = view.findViewById(R.id.siq_message_input);
        recordButton = view.findViewById(R.id.siq_record_button);
        sendButton = view.findViewById(R.id.siq_send_button);
        sendIcon = view.findViewById(R.id.siq_send_icon);
        recordingLayout = view.findViewById(R.id.siq_recording_layout);
        recordIcon = view.findViewById(R.id.siq_record_icon);
        // The last lookup; by here every final field is assigned, as Java requires before the
        // constructor returns.
        overlayLayout = view.findViewById(R.id.siq_overlay_layout);
    }

    /** The whole screen. */
    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    /** The lines above the list: status, attender, hand-off, call. */
    public LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    /**
     * Alias of getHeaderLayout; both return the same LinearLayout.
     */
    public LinearLayout getHeaderView() {
        return headerLayout;
    }

    /** The chat's status line. */
    public LinearLayout getStatusLayout() {
        return statusLayout;
    }

    /**
     * Alias of getStatusLayout.
     */
    public LinearLayout getStatusView() {
        return statusLayout;
    }

    public TextView getStatusText() {
        return statusText;
    }

    /** The banner that names the attender who took the chat. */
    public TextView getAttenderBanner() {
        return attenderBanner;
    }

    /** Shows {@code name} in the attender banner. */
    public void setAttender(String name) {
        // Only the text changes; the banner's visibility is left to the caller.
        attenderBanner.setText(name);
    }

    /** The offer to hand the chat over, with its text, acknowledgement and button. */
    public LinearLayout getHandOffLayout() {
        return handOffLayout;
    }

    public TextView getHandOffTextView() {
        return handOffTextView;
    }

    public TextView getHandOffAcknowledgementView() {
        return handOffAcknowledgementView;
    }

    public Button getHandOffButton() {
        return handOffButton;
    }

    /** The line that offers a call. */
    public LinearLayout getCallLayout() {
        return callLayout;
    }

    /** The line under the header. */
    public View getDividerView() {
        return dividerView;
    }

    /** Everything under the header: the list and the bars below it. */
    public ConstraintLayout getMainLayout() {
        return mainLayout;
    }

    /**
     * Alias of getMainLayout; it returns the same body layout.
     */
    public ConstraintLayout getChatBody() {
        return mainLayout;
    }

    /** The list's frame, whose height the screen sets as a share of the body. */
    public FrameLayout getContainerView() {
        // Returns the frame only; this holder never sets its height itself.
        return containerView;
    }

    /**
     * Alias of getContainerView; it returns the same FrameLayout, not a separate layout.
     */
    public FrameLayout getChatLayout() {
        return containerView;
    }

    /** The message list. */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * This getter and the next two are aliases of getRecyclerView and return the same list.
     */
    public RecyclerView getChatRecyclerView() {
        return recyclerView;
    }

    public RecyclerView getChatList() {
        return recyclerView;
    }

    public RecyclerView getMessageList() {
        return recyclerView;
    }

    /** Shown over the list while the chat has no messages. */
    public TextView getEmptyView() {
        return emptyView;
    }

    /** The badge over the list's foot, with its close button. */
    public LinearLayout getAdvertiseBadge() {
        return advertiseBadge;
    }

    /**
     * Returns the badge's close button, not the reply bar's; getReplyCloseButton returns the
     * latter.
     */
    public ImageView getCloseButton() {
        return closeButton;
    }

    /** The button that scrolls the list to its newest message. */
    public FloatingActionButton getScrollControl() {
        return scrollControl;
    }

    /**
     * Alias of getScrollControl.
     */
    public FloatingActionButton getScrollToBottomView() {
        return scrollControl;
    }

    /** The bars between the list and the input bar. */
    public LinearLayout getFooterContainer() {
        return footerContainer;
    }

    /** The queue bar: its text, divider and the visitor's place in the queue. */
    public LinearLayout getQueue_layout() {
        // Because of the underscored getter names, Kotlin callers see these as the properties
        // queue_layout, queue_text, queue_divider and queue_number.
        return queueLayout;
    }

    public TextView getQueue_text() {
        return queueText;
    }

    public View getQueue_divider() {
        return queueDivider;
    }

    public TextView getQueue_number() {
        return queueNumber;
    }

    /** The bar that counts down the chat's timer. */
    public LinearLayout getTimer_layout() {
        return timerLayout;
    }

    /**
     * Returns timerText, not timerView; the typing timer has its own getters below.
     */
    public TextView getTimer_text() {
        return timerText;
    }

    /** Shows how long the visitor has been waiting for a reply while typing. */
    public TextView getTimerView() {
        return timerView;
    }

    /**
     * Alias of getTimerView; getTypingTextView is a third name for the same view.
     */
    public TextView getTimerTextView() {
        return timerView;
    }

    public TextView getTypingTextView() {
        return timerView;
    }

    /** A line of text above the input (e.g. when the chat's options were chosen). */
    public TextView getSelectableItemsText() {
        return selectableItemsText;
    }

    /** Tells that no one is online to answer. */
    public TextView getOfflineMessageView() {
        return offlineMessageView;
    }

    /** The offer to reopen an ended chat, with its button. */
    public LinearLayout getReopenView() {
        return reopenView;
    }

    /**
     * Alias of getReopenView.
     */
    public LinearLayout getReopenLayout() {
        return reopenView;
    }

    public Button getReopenButton() {
        return reopenButton;
    }

    /** The bar that shows the message being replied to or edited. */
    public ConstraintLayout getReplyLayout() {
        return replyLayout;
    }

    /**
     * Alias of getReplyLayout: the same bar serves both reply and edit.
     */
    public ConstraintLayout getMessageActionLayout() {
        return replyLayout;
    }

    public LinearLayout getReplyContainer() {
        return replyContainer;
    }

    /** The icon of the replied message's kind (image, file, audio ...). */
    public ImageView getReplyIcon() {
        return replyIcon;
    }

    /** The preview of the replied or edited message's attachment. */
    public ImageView getReplyThumbnail() {
        return replyThumbnail;
    }

    /**
     * Alias of getReplyThumbnail.
     */
    public ImageView getEditOrReplyAttachmentPreviewImageView() {
        return replyThumbnail;
    }

    /**
     * The title and the body text of the replied or edited message are separate TextViews, each
     * with a single getter.
     */
    public TextView getReplyTitle() {
        return replyTitle;
    }

    public TextView getReplyMessage() {
        return replyMessage;
    }

    /** Cancels the reply or edit. */
    public ImageView getReplyCloseButton() {
        return replyCloseButton;
    }

    /** The options shown above the input. */
    public LinearLayout getOptionsLayout() {
        return optionsLayout;
    }

    /**
     * Alias of getOptionsLayout.
     */
    public LinearLayout getInputOptionsLayout() {
        return optionsLayout;
    }

    /** Holds an input card that replaces the text input. */
    public FrameLayout getInputCardContainer() {
        return inputCardContainer;
    }

    /** Takes the input bar's place while the visitor can't type. */
    public TextView getInputDisabledView() {
        return inputDisabledView;
    }

    /** The input bar (id bottom_layout); it slides aside while a voice note is cancelled. */
    public ConstraintLayout getChatContainer() {
        return chatContainer;
    }

    /** The row of the attach button, the text field and the send button. */
    public LinearLayout getInputContainer() {
        return inputContainer;
    }

    /**
     * Alias of getInputContainer.
     */
    public LinearLayout getMessageInputLayout() {
        return inputContainer;
    }

    /** The attach button (tapping it offers what to attach) and its icon. */
    public FrameLayout getAttachButton() {
        return attachButton;
    }

    /**
     * Alias of getAttachButton; attachView below is a different frame.
     */
    public FrameLayout getAttachmentLayout() {
        return attachButton;
    }

    public ImageView getAttachmentIcon() {
        return attachmentIcon;
    }

    /** Takes the attach button's place while it is hidden. */
    public FrameLayout getAttachView() {
        return attachView;
    }

    /** The frame of the text field. */
    public FrameLayout getInputBox() {
        return inputBox;
    }

    /** The text field the visitor types the message in. */
    public EditText getMsgEditText() {
        return msgEditText;
    }

    /**
     * This method and the following six are aliases of getMsgEditText.
     */
    public EditText getMessageEditText() {
        return msgEditText;
    }

    public EditText getMessageInput() {
        return msgEditText;
    }

    public EditText getMessageInputView() {
        return msgEditText;
    }

    public EditText getInputField() {
        return msgEditText;
    }

    public EditText getInputView() {
        return msgEditText;
    }

    /**
     * Kotlin callers see this as the property user_input.
     */
    public EditText getUser_input() {
        return msgEditText;
    }

    /**
     * It has no get prefix, so Kotlin callers call it as messageField() rather than reading a
     * property.
     */
    public EditText messageField() {
        return msgEditText;
    }

    /** The voice-note button, hidden while a note is recorded. */
    public FrameLayout getRecordButton() {
        return recordButton;
    }

    /** The send button and its icon. */
    public FrameLayout getSendButton() {
        return sendButton;
    }

    /**
     * Alias of getSendButton; despite the name, it returns the same frame, not a separate view.
     */
    public FrameLayout getInputActionView() {
        return sendButton;
    }

    public ImageView getSendIcon() {
        return sendIcon;
    }

    /** The line shown over the input while a voice note is recorded, with its icon. */
    public LinearLayout getRecordingLayout() {
        return recordingLayout;
    }

    /**
     * Alias of getRecordingLayout.
     */
    public LinearLayout getRecordingView() {
        return recordingLayout;
    }

    /**
     * The recording line's icon, separate from recordButton's frame.
     */
    public ImageView getRecordIcon() {
        return recordIcon;
    }

    /** Covers the screen while a preview or sheet is shown over it. */
    public FrameLayout getOverlayLayout() {
        return overlayLayout;
    }

    /**
     * May return null: nothing is set until setMessage is called, and setMessage also accepts null
     * to clear it.
     */
    @Nullable
    public Message getMessage() {
        return message;
    }

    /**
     * Only stores the reference; no view in this holder is updated when it changes.
     */
    public void setMessage(@Nullable Message message) {
        this.message = message;
    }
}
