/*
 * Renders a chat message card that asks the visitor for a name and submits it. bindMessage sets
 * the message text, the optional card image and the footer. It shows the input row only for the
 * last message of a chat in status 2, 5 or 6 whose meta has an input card. While the watcher is
 * attached, each edit is copied into the shared InputStateStore under "value". bindMessage
 * restores the field from that draft or from the card's preset value, and the submit click sends
 * the trimmed draft and clears the store; any non-blank text is accepted.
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

public class NameInputViewHolder extends MessageViewHolder implements TextWatcher {

    private ChatCallback actionHandler;
    /**
     * Draft text under "value", read on every bind and on each submit click.
     */
    private InputStateStore inputStore;
    private LinearLayout inputContainer;
	private RelativeLayout submitContainer;
    private ImageView closeIcon, submitIcon;
	private EditText nameField;
    private TextView errorView,footerView;

    public NameInputViewHolder(View convertView, ConstraintLayout cardContainer, ChatCallback actionHandler, InputStateStore inputStore, CardActionListener listener) {
        super(convertView, listener);
		super.setMessageContainer(cardContainer);
        this.actionHandler = actionHandler;
        this.inputStore = inputStore;
        // Shows the card's display image when there is one; clicking it reports the message to the
        // action listener.
        closeIcon = convertView.findViewById(R.id.g2);
        nameField = convertView.findViewById(R.id.q2);
        nameField.setBackground(ThemeColors.createRoundedDrawable(0, ThemeColors.getThemeColor(nameField.getContext(), R.attr.H), DisplayUtil.dpToPx(4f),0,0));
        nameField.setTypeface(DisplayUtil.getRegularFont());
        styleInputField(nameField);
        inputContainer = convertView.findViewById(R.id.r2);
        submitContainer = convertView.findViewById(R.id.A2);
        submitIcon = convertView.findViewById(R.id.B2);
        submitIcon.setColorFilter(ThemeColors.getThemeColor(submitIcon.getContext(), R.attr.V0));
        errorView = convertView.findViewById(R.id.p2);
        errorView.setTypeface(DisplayUtil.getRegularFont());
        footerView = convertView.findViewById(R.id.u5);
        footerView.setTypeface(DisplayUtil.getRegularFont());
    }

    /**
     * While detached, setText calls made during binding neither update the store nor hide the
     * error.
     */
    public void detachInputWatcher() {
        nameField.removeTextChangedListener(this);
    }

    /**
     * After attaching, each change to the field, typed or set in code, replaces the stored draft
     * with the full current text.
     */
    public void attachInputWatcher() {
        nameField.addTextChangedListener(this);
    }

    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
		InputStateStore.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned(),!message.isLastMessage());

        // Stays true only when the card has no image and the input row is not shown.
        boolean is_footer_visible=false;

        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            closeIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(closeIcon, message.getMeta().getDisplayCard().getImage(), 10f);
        } else {
            closeIcon.setVisibility(View.GONE);
            is_footer_visible=true;
        }

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    getActionListener().onCardImageClick(message);
            }
        });

        // All conditions must hold: last message, non-null chat with status 2, 6 or 5, and meta
        // with an input card. Otherwise the row is hidden.
        if(message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            is_footer_visible=false;
            inputContainer.setVisibility(View.VISIBLE);
            nameField.setHint(message.getMeta().getInputCard().getPlaceholder());
            // Clears any error left from an earlier bind; the text is checked only on submit.
            errorView.setVisibility(View.GONE);
            Hashtable<String, String> inputState = inputStore.getInputState();
            String userDefinedInput = inputState != null ? inputState.get("value") : null;
            // A non-empty stored draft takes priority over the card's preset value.
            if (userDefinedInput != null && userDefinedInput.length() > 0) {
                nameField.setText(userDefinedInput);
                nameField.setSelection(nameField.getText().toString().length());
            } else {
                // The null check is needed because Hashtable.put throws on a null value. Seeding
                // the store lets an untouched preset be submitted.
                if (message.getMeta().getInputCard().getValue() != null) {
                    Hashtable<String, String> stateChange = new Hashtable<>();
                    stateChange.put("value", message.getMeta().getInputCard().getValue());
                    inputStore.setInputState(stateChange);
                    nameField.setText(message.getMeta().getInputCard().getValue());
                    nameField.setSelection(nameField.getText().toString().length());
                } else {
                    // Empties text left from an earlier bind of this holder.
                    nameField.setText(null);
                }
            }
            setupInputField(nameField);
            applyRoundedBackground(submitContainer, DisplayUtil.dpToPx(3f), ColorAttrs.accentColor);

            submitContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Hashtable<String, String> inputState = inputStore.getInputState();
                    String text = inputState != null ? inputState.get("value") : null;
                    // Reads the draft from the store rather than the field, and whitespace-only
                    // text counts as empty. For example, "   " shows the error and " Ann " is sent
                    // as "Ann".
                    if(text == null || text.trim().length() <= 0) {
                        errorView.setVisibility(View.VISIBLE);
						// Shows the first error from the input card, or the s1 string when the
						// list is null or empty.
						List<String> errors = message.getMeta().getInputCard().getError();
                        if(errors != null && errors.size() > 0){
                            errorView.setText(String.valueOf(errors.get(0)));
                        } else {
                            errorView.setText(R.string.s1);
                        }
                    } else { // when user click submit button
                        actionHandler.sendInputMessage(text.trim(), Message.Type.WidgetInputName, text.trim(), null);
                        // Clears the draft, so a later bind falls back to the preset value.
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
        // Each edit hides an error shown by a failed submit.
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
