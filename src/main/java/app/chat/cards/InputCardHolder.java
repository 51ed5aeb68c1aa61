/*
 * Shows a message with an optional rounded card image and, in some cases, an input button. bind
 * stores the message, fills the text and image and decides whether the button is shown and
 * clickable. A click on the button either asks the card listener for a file upload or opens an
 * InputCardFragment built from the message meta as JSON. The fragment's submissions are passed on
 * to the chat callback. onClick reads the message that bind stored.
 */
package app.chat.cards;

import fragments.InputCardFragment;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.ChatCallback;

import app.support.ThemeColors;

import app.common.DisplayUtil;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.InputCardStrings;
import com.zoho.livechat.android.ThemeAttributes;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import imageloader.ImageLoader;

import adapters.InputStateStore;

import api.ApiHelper;

public class InputCardHolder extends BaseMessageViewHolder implements View.OnClickListener {

    private ImageView image;
    /**
     * Set by bind and read by onClick, which runs later on a button tap.
     */
    private Message message;
    private CardActionListener actionListener;
    private ChatCallback listener;

    private TextView label;
    private ImageView icon;
    private LinearLayout inputContainer;

    public InputCardHolder(View view, ConstraintLayout layout, ChatCallback listener, CardActionListener actionListener) {
        super(view);
        super.setMessageLayout(layout);
        super.setChatCallback(listener);
        this.listener = listener;
        this.actionListener = actionListener;
        image  = view.findViewById(ViewIds.cardImage);
        inputContainer = view.findViewById(ViewIds.inputCardButton);
        // Tints the button background with the theme's action color while keeping its drawable
        // shape.
        inputContainer.getBackground().setColorFilter(ThemeColors.getColor(inputContainer.getContext(), ThemeAttributes.actionsBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        label = view.findViewById(ViewIds.inputCardLabel);
        label.setTypeface(DisplayUtil.getRegularTypeface());
        icon = view.findViewById(ViewIds.inputCardIcon);
        icon.setColorFilter(ThemeColors.getIconColor(view.getContext()));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == inputContainer.getId()) {
            // A file request's button offers the file picker.
            if (message.getMessageType() == Message.Type.WidgetFileUpload) {
                actionListener.onFileUploadRequested(message);
            } else if (message.getMeta() != null) {
                // The container's context is cast to AppCompatActivity to reach its support
                // fragment manager.
                AppCompatActivity compatActivity = (AppCompatActivity) inputContainer.getContext();
                FragmentManager fragmentManager = compatActivity.getSupportFragmentManager();
                InputCardFragment fragment = new InputCardFragment();
                Bundle bundle = new Bundle();
                // The whole meta object is handed to the fragment as JSON under the key "data".
                bundle.putString("data", ApiHelper.getInstance().toJson(message.getMeta()));
                fragment.setArguments(bundle);
                // The fragment is added over the activity content and put on the back stack, so
                // Back removes it.
                fragmentManager.beginTransaction().add(android.R.id.content, fragment, InputCardFragment.class.getName()).addToBackStack(InputCardFragment.class.getName()).commit();
                fragment.setOnInputSubmitListener((text, name, value, hidden) -> {
                    // Only submissions with non-null text reach the chat callback.
                    if (listener != null && text != null) {
                        listener.onInputCardSubmitted(text, name, value, hidden);
                    }
                });
            }
        }
    }

    @Override
    public void bind(SalesIQChat chat, Message message) {
        super.bind(chat, message);
        this.message = message;
        InputStateStore.setMessageText(this.getMessageTextView(),message.getContent(),message,this.isFormattingEnabled(),!message.isLastMessage());
        if(message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(image, message.getMeta().getDisplayCard().getImage(), 10f);
        }
        else {
            image.setVisibility(View.GONE);
        }
        // The image click listener is set on every bind, even when the image is hidden.
        image.setOnClickListener(v -> actionListener.onImageClicked(message));

        // The input button is only offered on the last message of a chat in status 2, 6 or 5
        if((message.isLastMessage()) &&(chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5))) {
            inputContainer.setVisibility(View.VISIBLE);
            // A null label falls back to the default input card label string.
            String labelText = message.getMeta().getInputCard().getLabel();
            if (labelText==null) {
                label.setText(InputCardStrings.inputCardDefaultLabel);
            } else {
                label.setText(labelText);
            }

            if (chat.getStatus() == 4 || chat.getStatus() == 3) {
                inputContainer.setVisibility(View.GONE);
                return;
            }
            // The holder itself handles the click, and onClick checks that the tapped view is the
            // input container.
            inputContainer.setOnClickListener(this);
        }
        else {
            inputContainer.setVisibility(View.GONE);
        }
    }
}
