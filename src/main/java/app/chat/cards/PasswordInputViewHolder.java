/*
 * Renders a chat message card that collects a password, with a control that toggles masking and a
 * submit button. bindMessage shows the message text, an optional card image and the footer. It
 * reveals the input and submit rows only for the last message of a chat in status 2, 5 or 6 whose
 * meta has an input card. While the watcher is attached, edits go into the shared InputStateStore
 * under "value", and bindMessage restores the field only from that draft; the card's own value is
 * not used. Submit reads the field directly, sends a fixed mask as the visible text with the real
 * value alongside, and clears the store.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.ChatCallback;

import app.support.ThemeColors;

import app.common.DisplayUtil;

import imageloader.ImageLoader;

import adapters.InputStateStore;

import theme.ColorAttrs;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.Hashtable;

/**
 * Display card with password input field
 */
public class PasswordInputViewHolder extends MessageViewHolder implements TextWatcher {

    private ChatCallback actionHandler;
    /**
     * Draft under "value"; a non-empty draft is restored into the field on bind.
     */
    private InputStateStore inputStore;
    private ConstraintLayout cardRoot;
    private LinearLayout submitContainer, inputContainer;
    private ImageView cardIcon, visibilityIcon;
	private EditText passwordField;
	private RelativeLayout visibilityToggle;
    private TextView submitLabel, errorView, footerView;

    public PasswordInputViewHolder(View convertView, ConstraintLayout cardContainer, ChatCallback actionHandler, InputStateStore inputStore, CardActionListener listener) {
        super(convertView, listener);
		super.setMessageContainer(cardContainer);
        this.actionHandler = actionHandler;
        this.inputStore = inputStore;
        cardRoot = convertView.findViewById(R.id.r3);
        cardIcon = convertView.findViewById(R.id.g2);
        inputContainer = convertView.findViewById(R.id.t2);
        passwordField = convertView.findViewById(R.id.s2);
		passwordField.setBackground(ThemeColors.createRoundedDrawable(0, ThemeColors.getThemeColor(passwordField.getContext(), R.attr.H), DisplayUtil.dpToPx(4f),0,0));
        passwordField.setTypeface(DisplayUtil.getRegularFont());
        styleInputField(passwordField);
        submitContainer = convertView.findViewById(R.id.S1);
		// Tints the submit button's existing background with theme colour H, so getBackground()
		// must be non-null for this view.
		submitContainer.getBackground().setColorFilter(ThemeColors.getThemeColor(submitContainer.getContext(), R.attr.H), PorterDuff.Mode.SRC_ATOP);
        submitLabel = convertView.findViewById(R.id.U1);
		submitLabel.setTextColor(ThemeColors.getThemeColor(submitContainer.getContext(), ColorAttrs.accentColor));
        submitLabel.setTypeface(DisplayUtil.getMediumFont());
        visibilityToggle = convertView.findViewById(R.id.v2);
        visibilityIcon = convertView.findViewById(R.id.u2);
        visibilityIcon.setColorFilter(ThemeColors.getThemeColor(visibilityIcon.getContext(), R.attr.f1), PorterDuff.Mode.SRC_ATOP);
        errorView = convertView.findViewById(R.id.p2);
        errorView.setTypeface(DisplayUtil.getRegularFont());
        footerView = convertView.findViewById(R.id.v5);
        footerView.setTypeface(DisplayUtil.getRegularFont());
    }

    /**
     * While detached, setText during binding leaves the stored draft and the error state alone.
     */
    public void detachInputWatcher() {
        passwordField.removeTextChangedListener(this);
    }

    /**
     * After attaching, each change to the field replaces the stored draft with the full current
     * text.
     */
    public void attachInputWatcher() {
        passwordField.addTextChangedListener(this);
    }

    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        applyBackgroundColor(cardRoot, R.attr.S0);
        InputStateStore.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned(),!message.isLastMessage());
		// The footer stays visible only when there is no card image and the input rows are hidden.
		boolean is_footer_visible=false;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardIcon, message.getMeta().getDisplayCard().getImage(), 10f);
        } else {
            cardIcon.setVisibility(View.GONE);
            is_footer_visible=true;
        }

        cardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    getActionListener().onCardImageClick(message);
            }
        });

        // All conditions must hold: last message, non-null chat with status 2, 6 or 5, and meta
        // with an input card. Otherwise both rows are hidden.
        if(message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            is_footer_visible=false;
            inputContainer.setVisibility(View.VISIBLE);
            passwordField.setHint(message.getMeta().getInputCard().getPlaceholder());
            submitContainer.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);

            Hashtable<String, String> inputState = inputStore.getInputState();
            String userDefinedValue = inputState != null ? inputState.get("value") : null;
            // Only a non-empty draft is restored. Otherwise the field is emptied, so text from an
            // earlier bind does not remain.
            if (userDefinedValue != null && userDefinedValue.length() > 0) {
                passwordField.setText(userDefinedValue);
                passwordField.setSelection(passwordField.getText().toString().length());
            } else {
                passwordField.setText(null);
            }

            // A null transformation means the text is shown in clear, so a click masks it and
            // shows icon E3. Any other transformation is removed and icon F3 is shown.
            visibilityToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passwordField.getTransformationMethod() == null) {
                        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        // Moves the cursor back to the end of the text after the switch.
                        passwordField.setSelection(passwordField.getText().length());
                        visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(R.drawable.E3));
                        // The tint is applied again together with the new drawable.
                        visibilityIcon.setColorFilter(ThemeColors.getThemeColor(visibilityIcon.getContext(), R.attr.f1), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        passwordField.setTransformationMethod(null);
                        passwordField.setSelection(passwordField.getText().length());
                        visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(R.drawable.F3));
                        visibilityIcon.setColorFilter(ThemeColors.getThemeColor(visibilityIcon.getContext(), R.attr.f1), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            });

            submitContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the live field rather than the store, and only a zero-length field
                    // fails. Spaces therefore count as input; for example, "  " has length 2 and
                    // is sent.
                    if(passwordField == null || passwordField.getText() == null || passwordField.getText().length() <= 0) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.Z1);
                    } else { // when user click submit button
                        // The visible message text is the fixed mask, and the field's untrimmed
                        // text goes in the third argument.
                        actionHandler.sendInputMessage("********", Message.Type.WidgetInputName, passwordField.getText().toString(), null);
                        // Clears the draft, so the next bind empties the field.
                        inputStore.setInputState(null);
                    }
                }
            });
        } else {
            inputContainer.setVisibility(View.GONE);
            submitContainer.setVisibility(View.GONE);
        }
        // Runs on every bind, whether or not the input row is shown.
        setupInputField(passwordField);
        bindFooter(message,is_footer_visible,footerView);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the empty-field error until the next submit.
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Hashtable<String, String> stateChange = new Hashtable<>();
        stateChange.put("value", s.toString());
        inputStore.setInputState(stateChange);
    }
}
