/*
 * Renders a chat message card that asks the visitor for an email address and submits it.
 * bindMessage lays out the message text, an optional card image and the footer. It shows the input
 * row only for the last message of a chat in status 2, 5 or 6 whose meta carries an input card.
 * The draft text lives in the shared InputStateStore under the key "value". While the watcher is
 * attached, the TextWatcher callbacks write each edit there, bindMessage restores the field from
 * it, and the submit click reads it, checks it with Patterns.EMAIL_ADDRESS and clears it after
 * sending.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.ChatCallback;

import app.support.ThemeColors;

import app.common.DisplayUtil;

import imageloader.ImageLoader;

import adapters.InputStateStore;

import theme.ColorAttrs;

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
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.Hashtable;
import java.util.List;

/**
 * Display card with email input field
 */
public class EmailInputViewHolder extends MessageViewHolder implements TextWatcher {

    /**
     * Receives the trimmed address once a submitted draft passes the email pattern.
     */
    private ChatCallback actionHandler;
    /**
     * Holds the draft text under the key "value"; it is read back on each bind, so text typed
     * before a rebind is restored.
     */
    private InputStateStore inputStore;
    private ConstraintLayout cardRoot;
    private LinearLayout inputContainer;
    private ImageView cardImage;
    private EditText inputField;
    private RelativeLayout submitContainer;
    private TextView footerView;
	private TextView errorView;


    public EmailInputViewHolder(View convertView, ConstraintLayout cardContainer, ChatCallback actionHandler, InputStateStore inputStore, CardActionListener listener) {
        super(convertView, listener);
		super.setMessageContainer(cardContainer);
        this.actionHandler = actionHandler;
        this.inputStore = inputStore;
        cardRoot = convertView.findViewById(R.id.q3);
        cardImage = convertView.findViewById(R.id.g2);
        inputField = convertView.findViewById(R.id.n2);
		inputField.setBackground(ThemeColors.createRoundedDrawable(0, ThemeColors.getThemeColor(inputField.getContext(), R.attr.H), DisplayUtil.dpToPx(4f),0,0));
        inputField.setTypeface(DisplayUtil.getRegularFont());
        styleInputField(inputField);

        inputContainer = convertView.findViewById(R.id.o2);
        submitContainer = convertView.findViewById(R.id.A2);

		errorView = convertView.findViewById(R.id.p2);
		errorView.setTypeface(DisplayUtil.getRegularFont());
		footerView = convertView.findViewById(R.id.s5);
		footerView.setTypeface(DisplayUtil.getRegularFont());
	}

	/**
	 * The error text is the first error from the input card, or the q1 string when that list is
	 * null or empty. If meta has no input card, the view is shown with whatever text it already
	 * had; both callers here pass meta that has one.
	 */
	private void showError(boolean isError, Message.Meta meta){
        if(isError) {
			errorView.setVisibility(View.VISIBLE);
			if(meta.getInputCard() != null) {
				List<String> errors = meta.getInputCard().getError();
				if (errors != null && errors.size() > 0) {
					errorView.setText(errors.get(0));
				} else {
					errorView.setText(R.string.q1);
				}
			}
		} else {
			errorView.setVisibility(View.GONE);
		}
	}

    /**
     * While detached, edits and setText calls neither update the store nor hide the error.
     */
    public void detachInputWatcher() {
        inputField.removeTextChangedListener(this);
    }

    /**
     * After attaching, each change to the field, typed or set in code, replaces the stored draft
     * through onTextChanged.
     */
    public void attachInputWatcher() {
        inputField.addTextChangedListener(this);
    }

    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);

        applyBackgroundColor(cardRoot, R.attr.S0);
        // The footer stays true only when there is no card image and the input row is not shown.
        // For example, a card with no image but an active input card ends with false.
        boolean is_footer_visible=false;

		InputStateStore.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned(),!message.isLastMessage());

        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 12f);
        } else {
            cardImage.setVisibility(View.GONE);
            is_footer_visible=true;
        }

        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    getActionListener().onCardImageClick(message);
            }
        });

        // The input row appears only when every condition holds: last message, non-null chat with
        // status 2, 6 or 5, and meta with an input card. Otherwise the row is hidden and no submit
        // handler is set.
        if(message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            is_footer_visible=false;
            inputContainer.setVisibility(View.VISIBLE);
            inputField.setHint(message.getMeta().getInputCard().getPlaceholder());

            // A non-empty stored draft wins over the card's preset value.
            Hashtable<String,String> inputState = inputStore.getInputState();
            String userDefinedInput = inputState != null ? inputState.get("value") : null;
            if (userDefinedInput != null && !userDefinedInput.isEmpty()){
                inputField.setText(userDefinedInput);
                // Places the cursor after the restored text.
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                // The preset is checked for null before going into the Hashtable, whose put
                // rejects null values. Seeding the store lets an unedited preset be submitted.
                if (message.getMeta().getInputCard().getValue() != null) {
                    Hashtable<String,String> stateChange = new Hashtable<>();
                    stateChange.put("value", message.getMeta().getInputCard().getValue());
                    inputStore.setInputState(stateChange);
                      inputField.setText(message.getMeta().getInputCard().getValue());
                       inputField.setSelection(inputField.getText().toString().length());
                } else {
                    // Empties text left from an earlier bind of this holder.
                    inputField.setText(null);
                }
            }
            String input = inputField.getText().toString().trim();
            boolean shouldShowError = false;
            if(input.length() > 0) {
                if (Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                    shouldShowError = false;
                } else {
                    shouldShowError = true;
                }
            }
            showError(shouldShowError, message.getMeta());

            setupInputField(inputField);
            applyRoundedBackground(submitContainer, DisplayUtil.dpToPx(3f), ColorAttrs.accentColor);
            submitContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Hashtable<String, String> inputState = inputStore.getInputState();
					String text = inputState != null ? inputState.get("value") : null;
					if (text == null || text.trim().length() <= 0 || !Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()) {
						showError(true, message.getMeta());
					} else { // when user click submit button
						actionHandler.sendInputMessage(text.trim(), Message.Type.WidgetInputEmail, text.trim(), null);
						// Clears the draft after sending, so a later bind falls back to the preset
						// value.
						inputStore.setInputState(null);
					}
				}
			});
        } else {
            inputContainer.setVisibility(View.GONE);
        }
        bindFooter(message,is_footer_visible,footerView);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the error until a submit or bind checks the text again.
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
