/*
 * Renders a chat message that may carry an email input card: its text, an optional image and, only
 * for the last message of a chat whose status is 2, 5 or 6 and whose meta has an input card, an
 * email field with a submit button. The TextWatcher callbacks copy typed text into the shared
 * InputStateStore under the key "value", and bindMessage fills the field from that store first,
 * then from the card's own value. Submit checks the stored value against the platform email
 * pattern, passes the trimmed address to the ChatCallback and clears the store.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.ChatCallback;

import app.support.ThemeColors;

import adapters.InputStateStore;

import app.common.DisplayUtil;

import imageloader.ImageLoader;

import theme.ColorAttrs;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ThemeAttributes;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.InputCardStrings;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.Hashtable;
import java.util.List;

/**
 * The holder is its own TextWatcher but registers itself only in attachWatcher, so typing reaches
 * the store only after that call.
 */
public class EmailInputHolder extends BaseMessageViewHolder implements TextWatcher {

    private LinearLayout inputContainer;
    private RelativeLayout submitButton;
    private EditText emailInput;
    private ChatCallback listener;
    private InputStateStore chatController;
    private TextView errorText;
    private TextView timeView;
    private ImageView displayImage;

    /**
     * Every child view is looked up and styled once here, so bindMessage only changes content,
     * visibility and listeners.
     */
    public EmailInputHolder(View itemView, ConstraintLayout layoutMessageOption, ChatCallback listener, InputStateStore chatController, CardActionListener cardListener) {
        super(itemView, cardListener);
        super.setMessageOptionLayout(layoutMessageOption);
        this.listener = listener;
        this.chatController =chatController;
        displayImage = itemView.findViewById(R.id.image_view);
        emailInput = itemView.findViewById(R.id.email_input);
        emailInput.setBackground(ThemeColors.createBackground(Color.TRANSPARENT, ThemeColors.resolveColor(emailInput.getContext(), ThemeAttributes.inputBackgroundColor), DisplayUtil.dpToPx(4), 0, 0));
        emailInput.setTypeface(DisplayUtil.getRegularTypeface());
        applyInputStyle(emailInput);
        inputContainer = itemView.findViewById(R.id.email_input_container);
        submitButton = itemView.findViewById(R.id.send_button);
        errorText =itemView.findViewById(R.id.error_view);
        errorText.setTypeface(DisplayUtil.getRegularTypeface());
        timeView = itemView.findViewById(R.id.email_time_view);
        timeView.setTypeface(DisplayUtil.getRegularTypeface());
    }

    /**
     * Shows the first error the card supplies, or the default invalid-email text when that list is
     * null or empty. If the meta has no input card, the view is made visible with whatever text it
     * last held. Hiding ignores meta.
     */
    private void showEmailError(boolean show, Message.Meta meta) {
        if (show) {
            errorText.setVisibility(View.VISIBLE);
            if (meta.getInputCard() != null) {
                List<String> errors = meta.getInputCard().getError();
                if (errors != null && errors.size() > 0) {
                    errorText.setText(String.valueOf(errors.get(0)));
                } else {
                    errorText.setText(InputCardStrings.invalid_email_error);
                }
            }
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * While the watcher is attached, each setText in bindMessage also goes through onTextChanged
     * and rewrites the store.
     */
    public void detachWatcher() {
        emailInput.removeTextChangedListener(this);
    }

    public void attachWatcher() {
        emailInput.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A fresh table replaces the stored one on every change, so the store holds only the
        // latest text under "value". An emptied field stores "", which bindMessage treats as no
        // value.
        Hashtable<String, String> data = new Hashtable<>();
        data.put("value",s.toString());
        this.chatController.setInputData(data);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides a shown error. bindMessage validates only after its own setText calls, so
        // this does not erase that result.
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        InputStateStore.renderMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned(), !message.isLastMessage());
        // noCardContent ends up true only when neither the image nor the input is shown, and it is
        // passed to bindTimeView.
        boolean hideImage = true;
        boolean noCardContent = false;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            displayImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(displayImage, message.getMeta().getDisplayCard().getImage(), 10);
            hideImage = false;
        } else {
            displayImage.setVisibility(View.GONE);
        }
        // Set on every bind, even when the image is hidden, so a recycled holder always refers to
        // the current message.
        displayImage.setOnClickListener((view) -> getItemClickListener().onImageClick(message));
        // the input is only offered on the last message while the chat is in one of these states
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            inputContainer.setVisibility(View.VISIBLE);
            emailInput.setHint(message.getMeta().getInputCard().getPlaceholder());
            // Stored text wins over the card's prefilled value, so a rebind keeps what the user
            // typed.
            Hashtable<String, String> hashtable = chatController.getInputData();
            String emailValue=null;
            if(hashtable!=null){
                emailValue=hashtable.get("value");
            }
            if(emailValue!=null && emailValue.length()>0){
                emailInput.setText(emailValue);
                emailInput.setSelection(emailInput.getText().toString().length());
            }else if(message.getMeta().getInputCard().getValue()!=null){
                // The card value is also copied into the store, so a submit without edits still
                // finds a "value".
                Hashtable<String,String> data = new Hashtable<>();
                data.put("value",message.getMeta().getInputCard().getValue());
                chatController.setInputData(data);
                emailInput.setText(message.getMeta().getInputCard().getValue());
                emailInput.setSelection(emailInput.getText().toString().length());
            }else{
                // Clears text left in this recycled holder by a previously bound message.
                emailInput.setText(null);
            }
            // Posted to the view's queue, so focus and keyboard are requested after this bind
            // returns, once the container shown above is in place.
            emailInput.post(new Runnable() {
                @Override
                public void run() {
                    emailInput.requestFocus();
                    LiveChatUtil.showKeyboard(emailInput);
                }
            });
            String v = emailInput.getText().toString().trim();
            boolean showError = false;
            if (v.length() > 0) {
                showError = !Patterns.EMAIL_ADDRESS.matcher(v).matches();
            }
            showEmailError(showError, message.getMeta());
            setActiveInput(emailInput);
            applyRoundedBackground(submitButton, DisplayUtil.dpToPx(3), ColorAttrs.submitButtonColor);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the store, not the field, so it depends on onTextChanged or the
                    // prefill branch having written "value".
                    Hashtable<String, String> hashtable = chatController.getInputData();
                    String emailValue=null;
                    if(hashtable!=null){
                        emailValue=hashtable.get("value");
                    }
                    if (emailValue != null && emailValue.trim().length()>0 && Patterns.EMAIL_ADDRESS.matcher(emailValue).matches()) {
                        listener.submitInput(emailValue.trim(), Message.Type.WidgetInputEmail, emailValue.trim(), null);
                        // Clearing after a send makes the next bind start again from the card's
                        // own value.
                        chatController.setInputData(null);
                    }else {
                        showEmailError(true, message.getMeta());
                    }
                }
            });
        } else {
            inputContainer.setVisibility(View.GONE);
            noCardContent = hideImage;
        }
        bindTimeView(message, noCardContent, timeView);
    }
}
